// Stand-in (stubs/) for the GL image library's normal blend filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageNormalBlendFilter extends GPUImageTwoInputFilter {
}
