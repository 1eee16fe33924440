/*
 * Pairs a Bitmap image with a String, each read through a getter.
 */
package com.mivonia.professionalChinese.utils;

import android.graphics.Bitmap;

public interface ImageAndTextContainer {
    Bitmap getImage();
    String getText();
}
