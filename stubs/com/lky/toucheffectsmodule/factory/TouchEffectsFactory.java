package com.lky.toucheffectsmodule.factory;

/*
 * Stand-in for the TouchEffects library's entry (com.lky.toucheffectsmodule.factory), which is not
 * served by Maven Central: it installs the inflater factory that gives clickable views a press effect.
 */

import android.app.Activity;
import android.view.LayoutInflater;

public class TouchEffectsFactory {

    public static void initTouchEffects(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        if (inflater.getFactory2() == null) {
            inflater.setFactory2(new TouchEffectsInflaterFactory());
        }
    }
}
