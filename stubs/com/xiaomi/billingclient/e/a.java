// Stand-in for the store's billing SDK: the floating ball manager (obfuscated name kept). It
// puts the FloatBallView on the game's activity; the ball opens the panel (e.d).
package com.xiaomi.billingclient.e;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.billingclient.floating.FloatBallView;
import com.xiaomi.billingclient.util.SpHelper;

public class a {

    private static final a INSTANCE = new a();
    private Activity activity;
    private FloatBallView ball;

    public static a f() {
        return INSTANCE;
    }

    public Activity activity() {
        return activity;
    }

    public void show(Activity activity) {
        dismiss();
        this.activity = activity;
        ball = new FloatBallView(activity);
        ball.setOnClickListener(new FloatBallView.ClickListener() {
            @Override
            public void onFloatBallClick(View view) {
                d.b().a(true);
            }

            @Override
            public void onEdgeBarClick(View view) {
                ball.setEdgeBarVisibility(View.GONE);
                ball.setFloatBallVisibility(View.VISIBLE);
            }
        });
        ball.setOnDetectDragListener(new FloatBallView.DragListener() {
            @Override
            public void onDragMove(float deltaX, float deltaY) {
                ball.setX(ball.getX() + deltaX);
                ball.setY(ball.getY() + deltaY);
            }

            @Override
            public void onDragEnd() {
                // Snaps to the nearer side; dropped over the edge, the ball folds into the edge bar.
                int width = ((View) ball.getParent()).getWidth();
                boolean over = ball.getX() < 0 || ball.getX() + ball.getWidth() > width;
                ball.setX(ball.getX() + ball.getWidth() / 2f < width / 2f ? 0 : width - ball.getWidth());
                if (over) {
                    ball.setFloatBallVisibility(View.GONE);
                    ball.setEdgeBarVisibility(View.VISIBLE);
                }
            }
        });
        content(activity).addView(ball, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        SpHelper.putBoolean(activity, "float_ball_status", true);
        c.c().show(activity);
    }

    /** Shows the ball again once the panel is closed. */
    public void h() {
        if (ball != null) {
            ball.setVisibility(View.VISIBLE);
        }
    }

    void hideBall() {
        if (ball != null) {
            ball.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        if (activity == null) {
            return;
        }
        d.b().destroy();
        c.c().b();
        content(activity).removeView(ball);
        SpHelper.putBoolean(activity, "float_ball_status", false);
        ball = null;
        activity = null;
    }

    static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
