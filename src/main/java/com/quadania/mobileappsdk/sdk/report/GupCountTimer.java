package com.quadania.mobileappsdk.sdk.report;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The SMS resend countdown on a text view: "start" text with the seconds left while it runs
 * (a %d in it takes the number), the "end" text and a notify when it is over.
 */
public class GupCountTimer extends CountDownTimer {
    private static final long DEFAULT_MILLIS = 60 * 1000;
    private final TextView view;
    private final TimeOverNotify notify;
    private String endStr = "";
    private String startStr = "%d";

    public interface TimeOverNotify {
        void notify(long millisLeft);
    }

    public GupCountTimer(long millis, TextView view, TimeOverNotify notify) {
        super(millis, 1000);
        this.view = view;
        this.notify = notify;
    }

    public GupCountTimer(TextView view, TimeOverNotify notify) {
        this(DEFAULT_MILLIS, view, notify);
    }

    public void setEndText(String endStr) {
        this.endStr = endStr;
    }

    public void setStartText(String startStr) {
        this.startStr = startStr;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        long seconds = millisUntilFinished / 1000;
        view.setText(startStr.contains("%d") ? String.format(startStr, seconds) : seconds + startStr);
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText(endStr);
        if (notify != null) {
            notify.notify(0);
        }
    }

    public void cancelTime() {
        cancel();
    }
}
