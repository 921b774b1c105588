/*
 * Stand-in for uCrop's aspect ratio entry (see UCrop.java and README.md): a title, or none, and
 * the ratio x:y, where 0:0 stands for the picture's own ratio.
 */
package com.yalantis.ucrop.model;

public class AspectRatio {

    private final String mTitle;
    private final float mX;
    private final float mY;

    public AspectRatio(String title, float x, float y) {
        mTitle = title;
        mX = x;
        mY = y;
    }
}
