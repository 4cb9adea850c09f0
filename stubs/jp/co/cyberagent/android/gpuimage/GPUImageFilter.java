/*
 * Stand-in for GPUImage's filter base class: no OpenGL ES renderer runs here.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
