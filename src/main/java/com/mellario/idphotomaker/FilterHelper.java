/*
 * Applies one of a small set of GPUImage filters to a bitmap and returns a new filtered bitmap.
 */
package com.mellario.idphotomaker;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.b;
import jp.co.cyberagent.android.gpuimage.c;

public class FilterHelper {

    /**
     * Both methods use it across calls, so each applyFilter replaces the filter that the previous
     * call set.
     */
    private static GPUImageFilter filter;

    public static Bitmap applyFilter(Context context, Bitmap bitmap, int type) {
        // Makes a fresh GPUImage for each call; the filtered result is rendered into a new bitmap,
        // which is returned.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(bitmap);
        filter = createFilter(type);
        gpuImage.setFilter(filter);

        return gpuImage.getBitmapWithFilterApplied();
    }

    // an unknown type keeps the previously created filter
    public static GPUImageFilter createFilter(int type) {

        // Type 0 is GPUImage's plain filter, which leaves the image as it is.
        switch (type) {
            case 0:
                filter = new GPUImageFilter();
                break;

            case 1:
                filter = new b(5.0f);
                break;

            case 2:
                filter = new c();
                break;

            default:
                break;
        }

        return filter;
    }
}
