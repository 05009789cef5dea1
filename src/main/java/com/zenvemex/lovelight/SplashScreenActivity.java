/*
 * Splash activity that shows its layout, then at once starts MainActivity with no transition
 * animation and finishes itself.
 */
package com.zenvemex.lovelight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreenActivity extends Activity {
    private static final int SPLASH_DELAY = 1500;//启动画面时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
        // 跳转时不显示切换动画
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        SplashScreenActivity.this.startActivity(mainIntent);
        SplashScreenActivity.this.finish();
    }

    /**
     * Left empty so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
