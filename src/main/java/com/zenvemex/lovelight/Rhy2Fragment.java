/*
 * Listens to the microphone and turns loudness into speed commands for the light, while three
 * rings pulse on screen. onCreateView inflates inflaterView. onActivityCreated then sets the
 * callback, finds the views and starts a MediaRecorder. updateMicStatus reposts itself on mHandler
 * every SPACE ms, reads the peak amplitude and sends the 4-byte data command through
 * getCallback().writeCmd. The loop and the recording end once stopRecord nulls mMediaRecorder.
 * onResume restarts the ring animations, which the same Handler staggers by OFFSET.
 */
package com.zenvemex.lovelight;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.zenvemex.lovelight.constant.ConstantParam;

import java.io.File;
import java.io.IOException;

public class Rhy2Fragment extends BaseFragment {

    /**
     * Delay in ms between ring starts: wave1 starts at once, wave2 after 1000 and wave3 after
     * 2000, so the three rings expand out of phase.
     */
    private static final int OFFSET = 1000;
    private ImageView mNormal, mWave1, mWave2, mWave3;
    private AnimationSet mAnimationSet1, mAnimationSet2, mAnimationSet3;
    private final String TAG = "color";
    /**
     * 1000 * 60 * 10 = 600000 ms, a ten-minute cap handed to setMaxDuration.
     */
    public static final int MAX_LENGTH = 1000 * 60 * 10;

    private long startTime;
    private long endTime;

    private MediaRecorder mMediaRecorder;

    private File file;

    private static final int MSG_WAVE2_ANIMATION = 2;
    private static final int MSG_WAVE3_ANIMATION = 3;

    private byte workspeed=0;

    /**
     * Index 2 is the speed byte. The initializer copies workspeed's value, 0, only once, so later
     * speeds must be written into data[2] directly, as updateMicStatus does.
     */
    private byte[] data={0x70,0x03,workspeed,0x01};

    /**
     * Runs on the thread that builds the fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The what codes come from the delayed messages that showWaveAnimation posts, one for
            // each later ring.
            switch (msg.what) {
                case MSG_WAVE2_ANIMATION:
                    mWave2.startAnimation(mAnimationSet2);
                    break;
                case MSG_WAVE3_ANIMATION:
                    mWave3.startAnimation(mAnimationSet3);
                    break;
            }
        }
    };

    /**
     * Needs inflaterView from onCreateView. Each ring gets its own AnimationSet so each can start
     * at its own time.
     */
    private void initView() {
        mNormal = (ImageView) inflaterView.findViewById(R.id.normal);
        mWave1 = (ImageView) inflaterView.findViewById(R.id.wave1);
        mWave2 = (ImageView) inflaterView.findViewById(R.id.wave2);
        mWave3 = (ImageView) inflaterView.findViewById(R.id.wave3);

        mAnimationSet1 = initAnimationSet();
        mAnimationSet2 = initAnimationSet();
        mAnimationSet3 = initAnimationSet();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback must be set before startRecord, because startRecord's first updateMicStatus
        // call may already send a command through getCallback().
        setCallback(getActivity());
        initView();
        startRecord();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.layout_rhy2, container, false);
        return inflaterView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onDestroyView and onDestroy both call this; the second call returns 0 because the
        // recorder is already null.
        stopRecord();

    }

    @Override
    public void sendCmd(byte[] data){
        getCallback().writeCmd(data);
    }

    @Override
    public void onResume() {
        super.onResume();
        clearWaveAnimation();
        showWaveAnimation();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecord();

    }

    /**
     * Scales from 1x to 6x about the view centre while fading alpha from 1 to 0.1, both over 3000
     * ms; a repeat count of -1 repeats them without end.
     */
    private AnimationSet initAnimationSet() {
        AnimationSet mAnimationSet = new AnimationSet(true);

        ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 6.0f, 1.0f, 6.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(3000);
        mScaleAnimation.setRepeatCount(-1);

        AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0F, 0.1F);
        mAlphaAnimation.setDuration(3000);
        mAlphaAnimation.setRepeatCount(-1);

        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mAlphaAnimation);

        return mAnimationSet;
    }

    private void showWaveAnimation() {
        mWave1.startAnimation(mAnimationSet1);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE2_ANIMATION, OFFSET);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE3_ANIMATION, OFFSET * 2);
    }

    private void clearWaveAnimation() {
        mWave1.clearAnimation();
        mWave2.clearAnimation();
        mWave3.clearAnimation();
    }

    public void startRecord() {

        // Reuses an existing recorder; a failed start in the catch blocks below resets it to null
        // so the next call builds a new one.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }

        try {
            String rucordingTmpPath = ConstantParam.BASE_CACHR_DIR + "/Music/test" + ".amr";
            file = new File(rucordingTmpPath);
            if (!file.exists()) {
                file.createNewFile();
            }

        } catch (IOException e) {
            e.printStackTrace();

        }

        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mMediaRecorder.setOutputFile(file.getAbsolutePath());
            mMediaRecorder.setMaxDuration(MAX_LENGTH);
            mMediaRecorder.prepare();
            mMediaRecorder.start();

            // startTime is set only after start() succeeds, and stopRecord measures the recording
            // length from it.
            startTime = System.currentTimeMillis();
            updateMicStatus();
            Log.i("ACTION_START", "startTime" + startTime);

        } catch (RuntimeException e) {
            // Also taken when the microphone is refused or held by another app; a recorder that
            // never started is released here, so stopRecord does not stop it.
            Log.i(TAG, "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (IOException e) {
            Log.i(TAG, "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

    }

    /**
     * Returns elapsed ms between startRecord and this call, or 0 when no recorder is active.
     */
    public long stopRecord() {

        if (mMediaRecorder == null)
            return 0L;
        endTime = System.currentTimeMillis();
        Log.i("ACTION_END", "endTime" + endTime);
        mMediaRecorder.stop();
        mMediaRecorder.reset();
        mMediaRecorder.release();
        // Nulling the field is what stops the polling loop, since updateMicStatus reposts only
        // while mMediaRecorder is non-null.
        mMediaRecorder = null;
        String rucordingTmpPath = ConstantParam.BASE_CACHR_DIR + "Music/test" + ".amr";
        file = new File(rucordingTmpPath);
        if (file.exists()) {

            file.delete();
        }
        Log.i("ACTION_LENGTH", "Time" + (endTime - startTime));
        return (endTime - startTime);

    }

    /**
     * BASE divides the raw peak amplitude before the log scaling; SPACE is the polling interval in
     * ms.
     */
    private int BASE = 600;
    private int SPACE = 50;// 间隔取样时间

    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    //取出最大音量换算为速度值并发送，然后按间隔继续取样
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            int br = mMediaRecorder.getMaxAmplitude() / BASE;

            Log.v(TAG, "分贝值：     " + br);

            double x=br;
          // Example: peak 6000 gives br 6000 / 600 = 10, log10(10) = 1, so gotbr = 64. br 1 gives
          // 0, and br 0 gives -Infinity, which the int cast turns into Integer.MIN_VALUE; both
          // fail the check below.
          int gotbr=(int) (64*Math.log10(x));

            // Only 1 to 254 is sent. The byte cast keeps the low 8 bits, so 200 goes out as 0xC8.
            if ( gotbr >0&&gotbr <255) {
                workspeed = (byte) gotbr;
               data[2]=workspeed;
                sendCmd(data);
            }

            Log.v(TAG, "分贝值：" + gotbr+"     "+Math.log10(x));

            // Self-rescheduling keeps sampling every 50 ms for as long as the recorder exists.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);

        }
    }

}
