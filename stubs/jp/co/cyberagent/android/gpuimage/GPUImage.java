/*
 * Stand-in for GPUImage, a GPU (OpenGL ES) renderer that can't run here: it hands back the image
 * unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /**
     * The filter is ignored, unlike GPUImage, which renders with it.
     */
    public void setFilter(GPUImageFilter filter) {
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
