// Stand-in for Firebase's Kotlin entry point (com.google.firebase:firebase-common-ktx): the Firebase
// services cannot run here (no Google services configuration, firebase-analytics-ktx and
// firebase-config are not served). Its extensions live beside the analytics and remote-config stand-ins.
package com.google.firebase.ktx

object Firebase
