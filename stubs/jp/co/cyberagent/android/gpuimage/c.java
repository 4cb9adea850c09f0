/*
 * Stand-in for the GPUImage filter that FilterHelper makes for type 2.
 */
package jp.co.cyberagent.android.gpuimage;

public class c extends GPUImageFilter {
}
