// Stand-in (stubs/) for the GL image library's filter: the renderer is not rebuilt here, so a
// filter draws nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
