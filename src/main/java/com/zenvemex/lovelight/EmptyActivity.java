/*
 * Screen that inflates activity_empty into the MyBaseActivity container and closes when either its
 * back image or its close button is tapped. It overrides the initView, initValues and
 * initListeners hooks. initListeners also registers mBlueSettingManagerCallback with the
 * BlueSettingManager singleton, and onDestroy removes it, so connection changes are toasted on
 * this screen only between those two points.
 */
package com.zenvemex.lovelight;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorravik.libs.utils.LoggerUtils;
import com.dorravik.libs.utils.MyBaseActivity;
import com.zenvemex.lovelight.utils.BlueSettingManager;
import com.zenvemex.lovelight.utils.BlueSettingManagerCallback;

public class EmptyActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = "EmptyActivity";

    private ImageView mivBack;
    private Button mbtnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        View v = View.inflate(context, R.layout.activity_empty, null);
        addViewToContainer(v);
        mivBack = (ImageView) getView(R.id.ivBack);
        mbtnClose = (Button) getView(R.id.btnClose);
    }

    @Override
    protected void initValues() {
        boolean isConnect = BlueSettingManager.getInstance().isConnect();
    }

    @Override
    protected void initListeners() {
        mivBack.setOnClickListener(this);
        mbtnClose.setOnClickListener(this);
        BlueSettingManager.getInstance().registerCallback(mBlueSettingManagerCallback);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by reference against the two stored views. Both lead to finish, and
        // any other view is ignored.
        if (v == mivBack) {
            finish();
        } else if (v == mbtnClose) {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request and result codes; the returned Intent is never read.
        Log.i(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    /**
     * Callback that clears the progress bar and toasts the new connection state; registered in
     * initListeners and removed in onDestroy.
     */
    BlueSettingManagerCallback mBlueSettingManagerCallback = new BlueSettingManagerCallback() {

        @Override
        public void onConnectionStateChange(boolean paramBoolean) {
            LoggerUtils.i(TAG, "onConnectionStateChange, status: " + paramBoolean);
            // The progress bar is cleared for both states before the matching toast is shown.
            cancelProgressBar();
            if (paramBoolean) {
                showToast(R.string.connect_success);
            } else {
                showToast(R.string.connect_disconnect);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same callback instance that initListeners registered.
        BlueSettingManager.getInstance().unRegisterCallback(mBlueSettingManagerCallback);
        LoggerUtils.d(TAG, "onDestroy()");
    }

}
