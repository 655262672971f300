package com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses;

/**
 * Encoder size and bitrate (in kbit/s, multiplied by 1024 by the services). Values not set stay 0.
 */
public class VideoResolution {

    private int width;
    private int height;
    private int bitrate;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
