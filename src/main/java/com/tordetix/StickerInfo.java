/*
 * Holds where and how an image sticker is placed. StickerView.setComponentInfo reads these fields
 * directly: width and height become the layout size in pixels, and x, y and rotation become view
 * properties.
 */
package com.tordetix;

public class StickerInfo {
    float x, y, rotation;
    int width, height, resId;
    String type;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
