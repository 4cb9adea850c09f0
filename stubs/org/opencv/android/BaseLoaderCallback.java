/*
 * Stand-in for OpenCV Manager's BaseLoaderCallback: a status other than SUCCESS is logged.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    public BaseLoaderCallback(Context context) {
    }

    @Override
    public void onManagerConnected(int status) {
        // This only logs; OpenCV's version also shows an error dialog.
        if (status != SUCCESS) {
            Log.e("OpenCVLoader", "OpenCV init failed, status " + status);
        }
    }
}
