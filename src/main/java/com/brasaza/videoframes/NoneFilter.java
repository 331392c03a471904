/*
 * Declares a GPUImageFilter subclass that adds nothing to the base filter.
 */
package com.brasaza.videoframes;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class NoneFilter extends GPUImageFilter {
}
