// Stand-in for firebase-analytics-ktx (see com.google.firebase.ktx.Firebase).
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

/**
 * Calls getInstance with no argument, unlike the firebase-analytics-ktx extension, which passes
 * the default app's application context to FirebaseAnalytics.getInstance.
 */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance()
