/*
 * Stand-in for OpenCV's Android loader: initDebug loads the natives that the openpnp OpenCV
 * package carries; there is no OpenCV Manager app here, so initAsync reports a failed init.
 */
package org.opencv.android;

import android.content.Context;

import nu.pattern.OpenCV;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            OpenCV.loadLocally();
            return true;
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        callback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
        return false;
    }
}
