/*
 * Draws an image sticker. setComponentInfo loads its drawable, size, position and rotation from a
 * StickerInfo. setProgress scales it from a size slider value. onDraw adds a 4-pixel white outline
 * while the border flag is set.
 */
package com.tordetix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An image sticker, placed by its StickerInfo. A selected sticker shows a border.
 */
public class StickerView extends ImageView {
    private final Paint borderPaint = new Paint();
    private boolean borderVisible;

    public StickerView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.WHITE);
    }

    public void setComponentInfo(StickerInfo info) {
        setImageResource(info.resId);
        setLayoutParams(new RelativeLayout.LayoutParams(info.width, info.height));
        setX(info.x);
        setY(info.y);
        setRotation(info.rotation);
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        // invalidate makes onDraw run again, so the outline appears or disappears at once.
        invalidate();
    }

    public boolean getBorderVisbilty() {
        return borderVisible;
    }

    /**
     * The size slider's middle, 50, is the sticker's own size; 0 shrinks it to a sixth.
     */
    public void setProgress(int progress) {
        // Both axes get the same factor, so the sticker keeps its shape. Example: 80 gives 90 / 60
        // = 1.5, and 100 gives 110 / 60, about 1.83.
        setScaleX((progress + 10) / 60f);
        setScaleY((progress + 10) / 60f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outline is drawn after super.onDraw, so it lies over the image.
        if (borderVisible) canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
    }
}
