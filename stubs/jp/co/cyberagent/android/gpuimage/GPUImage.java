// Stand-in (stubs/) for the GL image library: a GL renderer is not rebuilt here; it keeps the view,
// image and filter it is given and renders nothing.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class GPUImage {
	private GLSurfaceView view;
	private GPUImageFilter filter = new GPUImageFilter();
	private Bitmap image;

	public GPUImage(Context context) {
	}

	public void setGLSurfaceView(GLSurfaceView view) {
		this.view = view;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void requestRender() {
	}
}
