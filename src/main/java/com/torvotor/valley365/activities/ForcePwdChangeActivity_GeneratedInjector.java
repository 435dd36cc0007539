/*
 * Declares one hook that fills a ForcePwdChangeActivity's injected dependencies.
 */
package com.torvotor.valley365.activities;

public interface ForcePwdChangeActivity_GeneratedInjector {
  void injectForcePwdChangeActivity(ForcePwdChangeActivity forcePwdChangeActivity);
}
