/*
 * Shows one remote image with a close button, loaded through Glide from a URL the caller supplies.
 * d.g(context) chooses between the _land and _port layouts, which both must contain the ids img
 * and close. The caller attaches click handlers to the image and the close button. A back key
 * press goes to c.c().b() and is consumed, so it does not reach the window behind.
 */
package com.xiaomi.billingclient.floating;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xiaomi.billingclient.R;
import com.xiaomi.billingclient.e.c;
import com.xiaomi.billingclient.j.d;

public class FloatImageView extends FrameLayout {

    private final ImageView imageView;
    private final ImageView closeView;

    public FloatImageView(Context context) {
        super(context);
        if (d.g(context)) {
            inflate(context, R.layout.iap_float_image_view_land, this);
        } else {
            inflate(context, R.layout.iap_float_image_view_port, this);
        }
        imageView = findViewById(R.id.img);
        closeView = findViewById(R.id.close);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed; its ACTION_UP and all other keys go to the
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            c.c().b();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setImageUrl(String imageUrl) {
        // Glide.with(this) links the request to this view, and the result replaces whatever the
        // image view held before.
        Glide.with(this).load(imageUrl).into(imageView);
    }

    public void setOnCloseClickListener(View.OnClickListener onClickListener) {
        closeView.setOnClickListener(onClickListener);
    }

    public void setOnImageClickListener(View.OnClickListener onClickListener) {
        imageView.setOnClickListener(onClickListener);
    }
}
