/*
 * Immutable target width and height, set once in the constructor.
 */
package com.company.commlib.utils.image;

/**
 * 图片加载参数：最终需要的宽和高
 */
public class ImgParameters {
    private int mW;
    private int mH;

    public ImgParameters(int w, int h) {
        this.mW = w;
        this.mH = h;
    }

    public int getmW() {
        return mW;
    }

    public int getmH() {
        return mH;
    }
}
