package com.applovin.mediation;

/*
 * Stand-in for AppLovin MAX's debugger screen: shows the state of the stand-in SDK it was opened with.
 */

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MaxDebuggerActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_STATE = "state";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        TextView state = new TextView(this);
        state.setPadding(32, 32, 32, 32);
        state.setText(getIntent().getStringExtra(EXTRA_STATE));
        setContentView(state);
    }
}
