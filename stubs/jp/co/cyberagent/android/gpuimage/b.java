/*
 * Stand-in for the GPUImage filter that FilterHelper makes for type 1.
 */
package jp.co.cyberagent.android.gpuimage;

public class b extends GPUImageFilter {

    public b(float value) {
    }
}
