/*
 * Screen built on MyBaseActivity with back, close and save controls, inflated from the
 * activity_empty layout. Back and close just finish. Save shows the saved toast and then finishes,
 * so this code persists nothing. Unlike EmptyActivity it registers no BlueSettingManager callback,
 * so onDestroy only logs.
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
import com.dorravik.libs.utils.ToastUtils;
import com.zenvemex.lovelight.utils.BlueSettingManager;

public class EmptySaveActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = "EmptySaveActivity";

    private ImageView mivBack;
    private Button mbtnClose;
    private Button mbtnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        View v = View.inflate(context, R.layout.activity_empty, null);
        addViewToContainer(v);
        mivBack = (ImageView) getView(R.id.ivBack);
        mbtnSave = (Button) getView(R.id.btnSave);
        mbtnClose = (Button) getView(R.id.btnClose);
        initSpinner();
    }

    private void initSpinner() {

    }

    @Override
    protected void initValues() {
        boolean isConnect = BlueSettingManager.getInstance().isConnect();
    }

    @Override
    protected void initListeners() {
        mivBack.setOnClickListener(this);
        mbtnClose.setOnClickListener(this);
        mbtnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, so a click on any other view does nothing.
        if (v == mivBack) {
            finish();
        } else if (v == mbtnClose) {
            finish();
        } else if (v == mbtnSave) {
            saveSetting();
        }
    }

    private void saveSetting() {
        // The toast goes through the ToastUtils singleton with this activity's context, and then
        // finish closes the screen.
        ToastUtils.getInstance().showToast(context, R.string.saved);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the codes; the returned Intent is not read.
        Log.i(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoggerUtils.d(TAG, "onDestroy()");
    }

}
