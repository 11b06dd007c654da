/*
 * Shows a floating ball icon and an edge bar inside one frame and turns touches on it into either
 * taps or drags. A tap on the ball or the bar goes to the ClickListener and also sends a
 * cashier_item_click JSON record marked unfold or fold. onInterceptTouchEvent records the raw
 * touch point and takes over the gesture once the finger moves past the touch slop, so a drag does
 * not also fire a child's click. onTouchEvent then reports each step's movement to the
 * DragListener, holding vertical movement at the top and bottom limits, and reports drag end on
 * ACTION_UP. downX and downY are shared by both methods and move forward with every step.
 */
package com.xiaomi.billingclient.floating;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiaomi.billingclient.R;
import com.xiaomi.billingclient.g.b;
import com.xiaomi.billingclient.j.d;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 悬浮球视图，包含点击响应。
 */

public class FloatBallView extends FrameLayout {
    public static final String TAG = "FloatBallView";
    private final ImageView floatBall;
    private final ImageView edgeBar;
    private ClickListener clickListener;
    private DragListener dragListener;
    private float downX;
    private float downY;
    private boolean dragged;
    /**
     * Distance in pixels a finger may move and still count as a tap; it scales with screen
     * density.
     */
    private final int touchSlop;

    public FloatBallView(Context context) {
        super(context);
        FrameLayout.inflate(context, R.layout.iap_floating_ball_view, this);
        floatBall = findViewById(R.id.float_ball);
        edgeBar = findViewById(R.id.edge_bar);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The click listeners sit on the two child views, not on this frame, so they only fire
        // when the gesture is not intercepted.
        floatBall.setOnClickListener(this::onFloatBallClick);
        edgeBar.setOnClickListener(this::onEdgeBarClick);
    }

    private void onFloatBallClick(View view) {
        if (clickListener != null) {
            clickListener.onFloatBallClick(floatBall);
        }
        // The unfold record is sent even when no ClickListener is set.
        reportUnfoldEvent();
    }

    private void onEdgeBarClick(View view) {
        if (clickListener != null) {
            clickListener.onEdgeBarClick(edgeBar);
        }
        reportFoldEvent();
    }


    private void reportFoldEvent() {
        JSONObject object = new JSONObject();
        try {
            object.put("event_name","cashier_item_click");
            object.put("item_type", "Floating");
            object.put("item_status", "fold");
            // The event name goes both into the JSON body and as the first argument of b.d().a.
            b.d().a("cashier_item_click", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportUnfoldEvent() {
        JSONObject object = new JSONObject();
        try {
            object.put("event_name","cashier_item_click");
            object.put("item_type", "Floating");
            object.put("item_status", "unfold");
            b.d().a("cashier_item_click", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ImageView getEdgeBarView() {
        return edgeBar;
    }

    public int getEdgeBarVisibility() {
        return edgeBar.getVisibility();
    }

    public int getFloatBallVisibility() {
        return floatBall.getVisibility();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // ACTION_DOWN is recorded but not intercepted, so the children still receive it and
            // can complete a click.
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 16 px, a 20 px move along either axis returns true; from then on
                // the move events come to onTouchEvent instead of the children.
                if (Math.abs(event.getRawX() - downX) > touchSlop
                        || Math.abs(event.getRawY() - downY) > touchSlop) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float x = event.getRawX();
                float y = event.getRawY();
                // Raw y minus y inside the view gives the view's top edge on screen.
                float top = y - event.getY();
                //不超出上边界
                if (top < d.e() && (y < downY)) {
                    y = downY;
                }
                float bottom = y + getHeight() - event.getY();
                //不超出下边界
                if (bottom > d.c(getContext()) - d.c() && (y > downY)) {
                    y = downY;
                }
                if (dragListener != null) {
                    // Deltas are measured from the previous move event, not from the start of the
                    // gesture.
                    dragListener.onDragMove(x - downX, y - downY);
                }
                // Storing the held y keeps blocked steps from building up into a later jump.
                downX = x;
                downY = y;
                // Move events are consumed here and never reach FrameLayout.
                return true;
            }
            case MotionEvent.ACTION_UP:
            Log.d(TAG,"ACTION_UP");
                if (dragListener != null) {
                    dragListener.onDragEnd();
                    dragged = true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setEdgeBarVisibility(int visibility) {
        edgeBar.setVisibility(visibility);
    }

    public void setFloatBallVisibility(int visibility) {
        floatBall.setVisibility(visibility);
    }

    /**
     * This overload takes the view's own ClickListener type and does not set a click listener on
     * the frame itself.
     */
    public void setOnClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setOnDetectDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void resetFloatBallIcon() {
        floatBall.setBackgroundResource(R.drawable.iap_float_ball_icon);
    }

    public void playFloatBallAnimation() {
        // The ball's current background must be an AnimationDrawable, or the cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) floatBall.getBackground();
        animationDrawable.start();
    }

    public interface ClickListener {
        void onFloatBallClick(View view);

        void onEdgeBarClick(View view);
    }

    public interface DragListener {
        void onDragEnd();

        void onDragMove(float deltaX, float deltaY);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
