/*
 * Keeps one loading dialog at a time through a lazily created singleton. `ShowMask` replaces any
 * open dialog with a new one and schedules `HideMask` one minute later, so a mask is never left up
 * longer than that. Calling `ShowMask` again cancels the previous timer, which resets the
 * deadline.
 */
package com.je.natives.ui;

import android.app.Activity;
import android.app.Dialog;

import com.je.natives.ui.dialog.JeLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingMaskUI {
    private static LoadingMaskUI instance = null;
    private Timer timer;
    private TimerTask timerTask;
    public static LoadingMaskUI Instance()
    {
        if(instance == null)
        {
            instance = new LoadingMaskUI();
        }
        return instance;
    }

    private Dialog mProgressDialog;

    public void ShowMask(Activity activity)
    {
        if(mProgressDialog!=null)
        {
            // Any dialog still open is dismissed before the new one is shown.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = JeLoadingDialog.showLoadingDialog(activity,"");
        StartTimer();
    }
    public void HideMask()
    {
        if(mProgressDialog!=null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

    }

    private void StartTimer()
    {
        if(timer!=null)
        {
            timer.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not the UI thread.
                HideMask();
            }
        };
        timer = new Timer("Timer");
        // 1000 ms x 60 = 60000 ms, the longest time the mask stays up when `HideMask` is not
        // called.
        long delay = 1000 * 60;//1min
        timer.schedule(timerTask, delay);
    }

}
