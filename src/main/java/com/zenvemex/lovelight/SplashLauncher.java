/*
 * Runnable that opens MainActivity without a transition animation, then finishes the given splash
 * activity.
 */
package com.zenvemex.lovelight;

import android.content.Intent;

class SplashLauncher implements Runnable {
  private final SplashScreenActivity activity;

  SplashLauncher(SplashScreenActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    final Intent intent = new Intent(activity, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivity(intent);
    activity.finish();
  }
}
