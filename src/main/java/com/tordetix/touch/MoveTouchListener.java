/*
 * Turns touches into moves, scaling and rotation of the touched view. Each event is copied and
 * mapped through the view's matrix into the parent's coordinates. It is then compared with the
 * finger position, span and angle kept from the previous event, and those values are stored for
 * the next one. GestureCallback, when set, hears when a touch starts and ends. The
 * ViewTouchCallback given to the constructor is told on every final lift and must not be null.
 */
package com.tordetix.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger drags the view; two fingers scale and rotate it about its centre.
 */
public class MoveTouchListener implements View.OnTouchListener {

    public interface GestureCallback {
        void onMoveStart(View view);

        void onMoveEnd(View view);
    }

    private final ViewTouchCallback touchCallback;
    private GestureCallback gestureCallback;
    private float lastX, lastY, lastSpan, lastAngle;

    public MoveTouchListener(ViewTouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // In the parent's coordinates the fingers stay put while the view moves, scales and turns.
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(view.getMatrix());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (gestureCallback != null) gestureCallback.onMoveStart(view);
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() > 1) {
                    // Example: fingers 50 apart that move to 100 apart give a scale of 2. The
                    // factor is multiplied into the current scale, so successive pinches add up.
                    float scale = span(e) / lastSpan;
                    view.setScaleX(view.getScaleX() * scale);
                    view.setScaleY(view.getScaleY() * scale);
                    // The angle is the direction of the second finger seen from the first. Moving
                    // it from straight right of the first to straight below adds 90 degrees.
                    view.setRotation(view.getRotation() + angle(e) - lastAngle);
                } else {
                    view.setX(view.getX() + e.getX() - lastX);
                    view.setY(view.getY() + e.getY() - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchCallback.onTouchUpCallback(view);
                if (gestureCallback != null) gestureCallback.onMoveEnd(view);
                break;
        }
        // When the first finger lifts, the other one goes on dragging from where it is.
        int finger = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP && e.getActionIndex() == 0 ? 1 : 0;
        lastX = e.getX(finger);
        lastY = e.getY(finger);
        // Span and angle are stored from the pointer-down onwards, so the first two-finger move
        // already has a baseline.
        if (e.getPointerCount() > 1) {
            lastSpan = span(e);
            lastAngle = angle(e);
        }
        // Only the copy from obtain is transformed and recycled; the event passed in is left as it
        // was.
        e.recycle();
        return true;
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
