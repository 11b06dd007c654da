/*
 * Base activity that installs `TouchEffectsFactory` effects on each subclass.
 */
package com.je.natives.ui;

import android.app.Activity;
import android.os.Bundle;

import com.lky.toucheffectsmodule.factory.TouchEffectsFactory;

public class TouchEffectsBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before `super.onCreate`, so the effects are set before the base Activity is
        // created; subclasses can override the hook.
        initTouchEffects();
        super.onCreate(savedInstanceState);
    }

    protected void initTouchEffects() {
        TouchEffectsFactory.initTouchEffects(this);
    }
}
