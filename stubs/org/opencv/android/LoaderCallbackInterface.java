/*
 * Stand-in for OpenCV Manager's loader callback (org.opencv.android): the init statuses and the
 * callback that MainActivity uses.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
