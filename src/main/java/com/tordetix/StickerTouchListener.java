/*
 * Handles touches on a sticker view. On each down the sticker is raised above its siblings and
 * reported through onTouchCallback. Every move drags it when movable is set and reports
 * ACTION_MOVE. Down and up turn its border on. An optional GestureDetector sees every event before
 * the switch, so it can recognise taps on the sticker. The setters return this so they can be
 * chained when the listener is built.
 */
package com.tordetix;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.msl.textmodule.TextStickerView;

/**
 * Selects a sticker when it is touched and drags it.
 */
public class StickerTouchListener implements View.OnTouchListener {

    public interface TouchCallback {
        void onTouchAction(int event);

        void onTouchCallback(View view);
    }

    private boolean movable;
    private TouchCallback callback;
    private GestureDetector gestureDetector;
    private float lastX, lastY;

    public StickerTouchListener setMovable(boolean movable) {
        this.movable = movable;
        return this;
    }

    public StickerTouchListener setCallback(TouchCallback callback) {
        this.callback = callback;
        return this;
    }

    public StickerTouchListener setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
        return this;
    }

    /**
     * A touched sticker comes to the front first, so the last child of its parent is the one
     * touched.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raising the view on down, before anything else, makes the touched sticker the parent's
        // last child for the rest of the gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) view.bringToFront();
        if (gestureDetector != null) gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (callback != null) callback.onTouchCallback(view);
                showBorder(view);
                break;
            case MotionEvent.ACTION_MOVE:
                if (movable) {
                    // Raw screen coordinates are used because they don't shift when the view
                    // itself moves, while view-local ones would change after every setX. Example:
                    // lastX 100 and raw X 120 move the view right by 20.
                    view.setX(view.getX() + event.getRawX() - lastX);
                    view.setY(view.getY() + event.getRawY() - lastY);
                }
                if (callback != null) callback.onTouchAction(MotionEvent.ACTION_MOVE);
                break;
            case MotionEvent.ACTION_UP:
                showBorder(view);
                break;
        }
        // These are updated on every event, the down included, so the first move is measured from
        // the touch-down point.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Returning true claims the gesture, so the following move and up events reach this
        // listener.
        return true;
    }

    private static void showBorder(View view) {
        // This only ever turns a border on. Both sticker kinds are checked because either may be
        // passed in.
        if (view instanceof TextStickerView) ((TextStickerView) view).setBorderVisibility(true);
        if (view instanceof StickerView) ((StickerView) view).setBorderVisibility(true);
    }
}
