/*
 * Runs logcat as a child process limited to this process's id and copies its output, line by line,
 * from a background thread that appends to a file under ConstantParam.LOG_SAVE_CACHE. startLog
 * first stops any earlier logcat, then starts a new one; stopLog destroys the process, after which
 * the thread's reads come to an end. The context given to the constructor is not kept.
 */
package com.dorravik.libs.utils;

import android.content.Context;
import android.os.Process;

import com.zenvemex.lovelight.constant.ConstantParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Copies this process's log into ConstantParam.LOG_SAVE_CACHE, in a file named by setName, from
 * startLog until stopLog.
 */
public class WriteLog {
    private static final String TAG = "WriteLog";

    /**
     * Base name of the log file; a setName call takes effect at the next startLog, where the file
     * is built.
     */
    private String mName = "log";
    private java.lang.Process mLogcat;

    public WriteLog(Context context) {
    }

    public void setName(String name) {
        mName = name;
    }

    public void startLog() {
        stopLog();
        // mkdirs creates any missing folders and its result is not checked, so a failure surfaces
        // as an IOException in the copying thread.
        new File(ConstantParam.LOG_SAVE_CACHE).mkdirs();
        final File file = new File(ConstantParam.LOG_SAVE_CACHE, mName + ".log");
        try {
            // --pid keeps only this process's lines, and -v time puts a timestamp on each.
            mLogcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time",
                    "--pid=" + Process.myPid()});
        } catch (IOException e) {
            LoggerUtils.eE(TAG, e);
            return;
        }
        // The thread holds its own reference, so a later startLog that replaces mLogcat does not
        // redirect it.
        final java.lang.Process logcat = mLogcat;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
                    // Opening with true appends, so restarting under the same name adds to the
                    // existing file.
                    FileWriter writer = new FileWriter(file, true);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        writer.write(line + "\n");
                        // Flushing each line keeps the file up to date even if the process is
                        // killed before the loop ends.
                        writer.flush();
                    }
                    writer.close();
                } catch (IOException e) {
                    LoggerUtils.eE(TAG, e);
                }
            }
        }).start();
    }

    public void stopLog() {
        if (mLogcat != null) {
            mLogcat.destroy();
            mLogcat = null;
        }
    }
}
