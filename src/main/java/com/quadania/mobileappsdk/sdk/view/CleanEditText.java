/*
 * An EditText that shows the system close icon at its end whenever it holds text, and empties
 * itself when a tap lands on that icon. A text watcher switches the end drawable after each
 * change, and onTouchEvent checks whether the finger lifted inside the icon's strip.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An edit box with a clear mark at its end while it holds text; touching the mark empties it.
 */
public class CleanEditText extends EditText {
    private Drawable clear;

    public CleanEditText(Context context) {
        super(context);
        init();
    }

    public CleanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CleanEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clear = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables uses the bounds as set, so they are fixed here at half the icon's
        // own size.
        clear.setBounds(0, 0, clear.getIntrinsicWidth() / 2, clear.getIntrinsicHeight() / 2);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText("") from onTouchEvent also passes through this watcher, so clearing the
                // box hides the icon again.
                setCompoundDrawables(null, null, s.length() > 0 ? clear : null, null);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the end drawable. The hit area is the strip from width minus right padding
        // minus icon width to the edge; for example, width 600, padding 20 and icon 48 give x ≥
        // 532. Returning true consumes the touch, so it doesn't also move the cursor.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
