/*
 * Receives the view whose touch sequence MoveTouchListener has just ended.
 */
package com.tordetix.touch;

import android.view.View;

public interface ViewTouchCallback {
    void onTouchUpCallback(View view);
}
