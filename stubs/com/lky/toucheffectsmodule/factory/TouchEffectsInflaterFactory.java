package com.lky.toucheffectsmodule.factory;

/*
 * Stand-in for the TouchEffects library's inflater factory: views are created as the inflater
 * would, and each clickable one shrinks a little while pressed.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

public class TouchEffectsInflaterFactory implements LayoutInflater.Factory2 {
    private static final float PRESSED_SCALE = 0.95f;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = create(name, context, attrs);
        if (view != null && view.isClickable()) {
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    v.setScaleX(PRESSED_SCALE);
                    v.setScaleY(PRESSED_SCALE);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
                return false;
            });
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    private static View create(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        String[] prefixes = name.indexOf('.') >= 0 ? new String[]{null} : new String[]{"android.widget.", "android.view.", "android.webkit."};
        for (String prefix : prefixes) {
            try {
                return inflater.createView(name, prefix, attrs);
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
