/*
 * Stand-in for com.msl.textmodule's text sticker, which no registry serves: it draws its TextInfo's
 * text, in its box, with its colours, alpha, shadow and rotation. A selected sticker shows a border.
 */
package com.msl.textmodule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

public class TextStickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextInfo textInfo;
    private boolean borderVisible;

    public TextStickerView(Context context) {
        super(context);
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
        setLayoutParams(new RelativeLayout.LayoutParams(textInfo.getWidth(), textInfo.getHeight()));
        setX(textInfo.getX());
        setY(textInfo.getY());
        setRotation(textInfo.getRotation());
        invalidate();
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public boolean getBorderVisbilty() {
        return borderVisible;
    }

    /**
     * As StickerView's: 50 is the sticker's own size.
     */
    public void setProgress(int progress) {
        setScaleX((progress + 10) / 60f);
        setScaleY((progress + 10) / 60f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(textInfo.getBgColor() & 0xFFFFFF | textInfo.getBgAlpha() * Color.alpha(textInfo.getBgColor()) / 255 << 24);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textInfo.getTextColor());
        paint.setAlpha(textInfo.getTextAlpha() * 255 / 100);
        paint.setShadowLayer(textInfo.getShadowProgress(), 0, 0, textInfo.getShadowColor());
        paint.setTextSize(getHeight() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(textInfo.getText(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
        if (borderVisible) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
            paint.clearShadowLayer();
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
