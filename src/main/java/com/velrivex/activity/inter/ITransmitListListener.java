/*
 * Callback handing over a whole list of Bitmaps in one call.
 */
package com.velrivex.activity.inter;

import android.graphics.Bitmap;

import java.util.List;

public interface ITransmitListListener {
    public void putBitmapList(List<Bitmap> bitmapList);
}
