/*
 * Lets the user decorate a chosen video with a frame image, stickers and a text caption, preview
 * it live, and re-encode a trimmed time range of it into a new MP4 file. onCreate reads the first
 * frame, duration and rotation of Utils.mOriginalVideoPath, sizes the preview views from that
 * frame's shape, and stores the output size in wr and hr. Decorations live on imgtop: the frame is
 * its background and stickers and text are PhotoView children, listed in listImage. The first
 * PhotoView holding a child view (the border added by AddBoder) is the one the move, zoom, rotate
 * and delete buttons act on. On render, imgtop is snapshotted once into bmSticker on the UI
 * thread; DoStart's background thread then decodes each source frame, draws it under that snapshot
 * in MergeBitmap and records the result.
 */
package com.brasaza.videoframes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.googlecode.javacv.FFmpegFrameGrabber;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.Frame;
import com.googlecode.javacv.FrameGrabber;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_imgproc;
import com.brasaza.videoframes.bitmap.BitmapLoader;
import com.brasaza.videoframes.bitmap.BitmapProcessing;
import com.brasaza.videoframes.touch.ComponentFactory;
import com.brasaza.videoframes.touch.PhotoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Activity that is also the PhotoView callback and the TextureView listener, so the video player
 * is only created once the preview surface exists.
 */
public class ConvertVideo extends Activity implements PhotoView.OnPhotoListener, TextureView.SurfaceTextureListener {

	/**
	 * View that GPUImage draws the preview into; onSurfaceTextureUpdated feeds it each frame from
	 * videoView.
	 */
	private GLSurfaceView glplay;

	/**
	 * Surface the MediaPlayer plays into; its frames are copied to mGPUImage rather than shown
	 * directly.
	 */
	private TextureView videoView;

	/**
	 * Decoration layer: the chosen frame is its background and stickers and text are PhotoView
	 * children. GetBackGroundSticker captures exactly what it draws.
	 */
	private RelativeLayout imgtop;

	/**
	 * PhotoViews added as stickers or text, searched by tag in getPhotoView and removeList.
	 */
	private ArrayList<View> listImage;

	/**
	 * Panel of move, zoom, rotate and delete buttons, hidden whenever another panel opens or
	 * rendering starts.
	 */
	private RelativeLayout rlstickercontrol;

	/**
	 * Picker thumbnail edge in pixels (70dp), used square by ImageAdapterSticker.
	 */
	public int heightIcon;

	/**
	 * Half the screen width: the width of a new sticker, and twice it caps the width of a text
	 * bitmap.
	 */
	public int widthIcon;

	/**
	 * Entries shown by the current picker adapter, as asset paths or color strings. Each Load
	 * method clears it, and rootlayout's click listener indexes it by position.
	 */
	public ArrayList<String> itemList;
	
	/**
	 * Size in pixels of the video area inside the preview, set in onCreate from the first frame's
	 * shape. MergeBitmap draws each frame into this area, and LoadFrames and ApplyEffects choose
	 * orientation from it.
	 */
	private int wbitmap;
	private int hbitmap;

	/**
	 * One border view shared by all PhotoViews to mark the selected one. A View can only have one
	 * parent, so RemoveBoder has to run before AddBoder moves it to another sticker.
	 */
	private ImageView ivBoder;

	/**
	 * Panel holding the horizontal picker list for stickers and frames.
	 */
	private RelativeLayout hsview;

	/**
	 * Text entry panel with edttext, imgok and the color and font rows.
	 */
	private RelativeLayout rltext;

	private ImageView imgok;

	private EditText edttext;

	/**
	 * Row of color swatches built once by setColor.
	 */
	private LinearLayout llcolor;

	/**
	 * Container sized to wr by hr that holds videoView and glplay.
	 */
	private RelativeLayout rlVideo;
	/**
	 * Panel with the start and end time seek bars.
	 */
	private RelativeLayout rlConfig;

	/**
	 * Row of font samples built once by setFont.
	 */
	private LinearLayout llfont;

	/**
	 * Asset path of the caption font; "" until one is picked, and the text builders fall back to
	 * font/Sweetness.ttf.
	 */
	public String kindfont;

	/**
	 * Color string given to Color.parseColor for the caption; "" until picked, with "#ffffff" as
	 * fallback.
	 */
	public String kindcolor;

	/**
	 * Name of what the picker currently lists ("stickertext", "effects", "frame", "bgpattern" or
	 * "color"). It decides which Apply method an item click calls and becomes the tag of new
	 * stickers.
	 */
	public String kindeffect;

	/**
	 * Created in onSurfaceTextureAvailable, paused and resumed with the activity and released in
	 * onDestroy; null until the surface exists.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * Scratch bitmap. While rendering it holds each merged output frame from MergeBitmap, which
	 * CreateVideo recycles and nulls after recording.
	 */
	private Bitmap bmOut;




	/**
	 * Renders the preview frames into glplay through the current filter.
	 */
	private GPUImage mGPUImage;

	

	/**
	 * Heading shown above the picker panel.
	 */
	private TextView tvthongbao;



	/**
	 * Color strings from R.array.color_array, used for swatches and LoadBackgroundColor.
	 */
	public ArrayList<String> colorList;
	/**
	 * Names from R.array.filter_array.
	 */
	public ArrayList<String> filterList;



	/**
	 * Rotation in degrees from the video's "rotate" metadata, or 0 when it is absent or
	 * unparsable. It is applied to the first frame and to every decoded frame so both have the
	 * displayed shape.
	 */
	private int orientation;

	
	/**
	 * Effect image at 60% opacity used as the second blend input; null while no effect is applied.
	 */
	private Bitmap bmFilter;

	/**
	 * Sets up the screen in a fixed order: save folder, views, layout sized from the first video
	 * frame, listeners, pickers and finally the default frame. The layout has to be computed
	 * before any decoration is placed, because wbitmap, hbitmap, wr and hr drive frame choice,
	 * sticker sizing and the output size.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Loading AsyncTask here runs its static initialization on the main thread before
			// DoStart is first used; any failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			// ignore
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.convert_video);
		
		try {
			// Asks for a collection before the large bitmaps below are allocated; errors are
			// ignored.
			System.gc();
		} catch (Exception e) {}
					
		try {
			// If the layout has no ad view or loading throws, the screen carries on without ads.
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);			
		} catch (Exception e) {}
	
		//init save url
		String state = Environment.getExternalStorageState();
		File tmpfile;
		// Output goes to Movies/<Utils.FolderSaved> on external storage when it is mounted,
		// otherwise under the app's files directory. DoStart builds each output file name inside
		// Utils.targetPath.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try{
			tmpfile = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Movies" + File.separator + Utils.FolderSaved);
			}catch (Exception  e) {
				tmpfile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + Utils.FolderSaved);
				}
		} else {
			tmpfile = new File(this.getFilesDir() + File.separator
					+ Utils.FolderSaved);
		}
		Utils.targetPath = tmpfile.getAbsolutePath();
		
		bmFilter = null;		
		paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
		
		
		// Both lists must be filled before setColor runs near the end of onCreate, since it
		// iterates colorList.
		loadColorList();
		loadFilterList();
		// ===============ANH XA VIEW================
		btnRender = (ImageView) findViewById(R.id.btnRender);
		tvstarttime = (TextView) findViewById(R.id.tvstarttime);
		tvendtime = (TextView) findViewById(R.id.tvendtime);
		
		sbstarttime = (SeekBar) findViewById(R.id.sbstarttime);	
		sbendtime = (SeekBar) findViewById(R.id.sbendtime);
		
		videoView = (TextureView) findViewById(R.id.playvideo);
		videoView.setSurfaceTextureListener(this);		
		
		glplay = (GLSurfaceView) findViewById(R.id.glplay);
		// Binds GPUImage to glplay, so later setImage and requestRender calls draw there.
		mGPUImage = new GPUImage(this);
		mGPUImage.setGLSurfaceView(glplay);


		
		// Border image stretched to fill whichever PhotoView it is added to.
		ivBoder = new ImageView(this);
		ivBoder.setImageResource(R.drawable.bodertmp);
		ivBoder.setScaleType(ScaleType.FIT_XY);
		LayoutParams paramsBorder = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ivBoder.setLayoutParams(paramsBorder);
		rlstickercontrol = (RelativeLayout) findViewById(R.id.rlstickercontrol);
		heightIcon = Utils.convertDpToPixel(70, ConvertVideo.this);
		itemList = new ArrayList<String>();
		
		listImage = new ArrayList<View>();
		hsview = (RelativeLayout) findViewById(R.id.rlcontrol);
		rltext = (RelativeLayout) findViewById(R.id.rltext);
		imgok = (ImageView) findViewById(R.id.imgok);	
		edttext = (EditText) findViewById(R.id.edttext);
		
		llcolor = (LinearLayout) findViewById(R.id.llcolor);
		llfont = (LinearLayout) findViewById(R.id.llfont);
		

		// Screen size in pixels, kept in Utils for layout and sticker placement.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Utils.height = dm.heightPixels;
		Utils.width = dm.widthPixels;

		// For example a 1080 pixel wide screen gives 540, so new stickers are 540 pixels wide and
		// text is capped at 1080.
		widthIcon = Utils.width / 2;
		

		tvthongbao = (TextView) findViewById(R.id.tvthongbao);
		rlVideo = (RelativeLayout) findViewById(R.id.rlVideo);
		rlConfig = (RelativeLayout) findViewById(R.id.rlConfig);
		imgtop = (RelativeLayout) findViewById(R.id.imgtop);
		kindeffect = "";
		kindcolor = "";
		kindfont = "";

	


		// Reads the first frame, the duration in milliseconds and the rotation, then releases the
		// retriever before any layout work.
		FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mmr.setDataSource(Utils.mOriginalVideoPath, new HashMap<String, String>());
		} else {
			mmr.setDataSource(Utils.mOriginalVideoPath);
		}
		// Decodes the frame closest to time 0; its shape decides the whole layout.
		Bitmap bitmap = mmr.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
		long totaltime = Long.parseLong(mmr.extractMetadata("duration"));
		
		orientation = 0;
		try {
			orientation = Integer.parseInt(mmr.extractMetadata("rotate"));
		} catch (Exception e) {			
		}
		mmr.release();
		// A video with no frame to decode can't be laid out or rendered.
		if (bitmap == null) {
			Toast.makeText(this, "Couldn't read this video", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// After rotation the width and height compare as the video is shown, not as it is stored.
		if (orientation != 0) {
			bitmap = Utils.rotate3(bitmap, orientation);
		}
		
		wbitmap = bitmap.getWidth();
		hbitmap = bitmap.getHeight();
		// Landscape: the video spans the screen width and the container is 4/11 of its height
		// taller. For example a 1280x720 frame on a 1080x1920 screen gives wbitmap 1080, hbitmap
		// 1080*720/1280 = 607, hr = 607 + 2428/11 = 827, and the video sits 607/11 = 55 pixels
		// down. If 110dp is 330 pixels, the container's top margin is (1920 - 330 - 827)/2 = 381.
		if (bitmap.getWidth() > bitmap.getHeight()) {
			wbitmap = Utils.width;
			hbitmap = wbitmap * bitmap.getHeight()/ bitmap.getWidth();
			wr = wbitmap;
			hr = hbitmap + hbitmap * 4/11;
			RelativeLayout.LayoutParams rlVideoParams = new   RelativeLayout.LayoutParams(wbitmap, (hbitmap + hbitmap * 4/11));
			rlVideoParams.setMargins(0, (dm.heightPixels - Utils.convertDpToPixel(110, this) - rlVideoParams.height)/2, 0, 0);			
			rlVideo.setLayoutParams(rlVideoParams);
			
			RelativeLayout.LayoutParams paramsVideo = new RelativeLayout.LayoutParams(
					wbitmap,hbitmap);	        
			paramsVideo.setMargins(0, hbitmap/11, 0, 0);
			videoView.setLayoutParams(paramsVideo);
			
			RelativeLayout.LayoutParams paramsPlay = new RelativeLayout.LayoutParams(
					wbitmap,hbitmap);	        
			paramsPlay.setMargins(0, hbitmap/11, 0, 0);
			glplay.setLayoutParams(paramsPlay);

            // Offset of the video inside the output frame, used by MergeBitmap to place it where
            // the preview shows it.
            wdis = 0;
            hdis = hbitmap/11;
		} else if (bitmap.getWidth() == bitmap.getHeight()) {			
			wbitmap = Utils.width;
			hbitmap = wbitmap;
			wr = wbitmap;
			hr = hbitmap;
			
			RelativeLayout.LayoutParams rlVideoParams = new   RelativeLayout.LayoutParams(wbitmap, hbitmap);
			rlVideoParams.setMargins(0, (dm.heightPixels - Utils.convertDpToPixel(110, this) - rlVideoParams.height)/2, 0, 0);			
			rlVideo.setLayoutParams(rlVideoParams);
			
			RelativeLayout.LayoutParams paramsVideo = new RelativeLayout.LayoutParams(
					wbitmap,hbitmap);	        
			videoView.setLayoutParams(paramsVideo);
			
			RelativeLayout.LayoutParams paramsPlay = new RelativeLayout.LayoutParams(
					wbitmap,hbitmap);	        
			glplay.setLayoutParams(paramsPlay);

            wdis = 0;
            hdis = 0;
		} else {
			// Portrait: the video fills the height left after 110dp and is centered horizontally.
			// For example 720x1280 with 1590 pixels available gives wbitmap 1590*720/1280 = 894
			// and a left margin of (1080 - 894)/2 = 93; the output is 894x1590.
			hbitmap = dm.heightPixels - Utils.convertDpToPixel(110, this);
			wbitmap = hbitmap *bitmap.getWidth()/bitmap.getHeight();
			wr = wbitmap;
			hr = hbitmap;
			
			RelativeLayout.LayoutParams rlVideoParams = new   RelativeLayout.LayoutParams(wbitmap, hbitmap);
			rlVideoParams.setMargins((Utils.width - wbitmap)/2, 0, 0, 0);			
			rlVideo.setLayoutParams(rlVideoParams);
			
			RelativeLayout.LayoutParams paramsVideo = new RelativeLayout.LayoutParams(
					wbitmap,hbitmap);	        
			videoView.setLayoutParams(paramsVideo);
			
			RelativeLayout.LayoutParams paramsPlay = new RelativeLayout.LayoutParams(
					wbitmap,hbitmap);	        
			glplay.setLayoutParams(paramsPlay);


            wdis = 0;
            hdis = 0;
		}
		try {
			// Only the frame's size was needed; the bitmap is freed here.
			bitmap.recycle();
		} catch (Exception e) {}
		// Both seek bars count whole seconds. A 45500 ms video gives a maximum of 45 with the end
		// set to 30; a 12800 ms video gives a maximum of 12 with the end at 12.
		tvstarttime.setText(getResources().getString(R.string.starttime)+" "+"0");
		sbstarttime.setMax((int) (totaltime / 1000));
		sbstarttime.setProgress(0);		
		if (totaltime > 30000) {
			tvendtime.setText(getResources().getString(R.string.endtime)+" "+ "30");		
			sbendtime.setMax((int) (totaltime/1000)); 
			sbendtime.setProgress(30);
		} else {
			tvendtime.setText(getResources().getString(R.string.endtime)+" "+  (int) (totaltime/1000));
			sbendtime.setMax((int) (totaltime/1000));
			sbendtime.setProgress((int) (totaltime/1000));
		}
		

		
		// Labels follow only user drags; the chosen values are read straight from the seek bars
		// when rendering starts.
		sbstarttime.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean fromUser) {
				if (fromUser) {
					try {
						tvstarttime.setText(getResources().getString(R.string.starttime)+" "+progress);
					} catch (Exception e) {}
				}				
			}
			
		});
		
		sbendtime.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean fromUser) {
				if (fromUser) {
					try {
						tvendtime.setText(getResources().getString(R.string.endtime)+" "+progress);
					} catch (Exception e) {}
				}				
			}
			
		});

		
		btnRender.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The range must be at least one second long; equal values are rejected as well.
				if (sbstarttime.getProgress() >= sbendtime.getProgress()) {
					 Toast.makeText(ConvertVideo.this,
							  "Start time can't large than end time", Toast.LENGTH_LONG).show();
				} else {
					// The border and panels are hidden and playback paused before DoStart, whose
					// onPreExecute snapshots imgtop; the border is a child of a sticker, so it
					// would otherwise be captured into every output frame.
					RemoveBoder();
					hsview.setVisibility(View.GONE);
					rltext.setVisibility(View.GONE);
					rlstickercontrol.setVisibility(View.GONE);
					rlConfig.setVisibility(View.GONE);
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
					}					
					new DoStart().execute();	
				}				
			}
		});
		

		tvhue = (TextView) findViewById(R.id.tvhue);

		sbhue = (SeekBar) findViewById(R.id.sbhue);

		// Hue slider: 180 means no shift, so a progress of 240 passes +60 to hue2. Each change
		// tints from the untouched bmFrtmp, so shifts replace each other instead of adding up.
		OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				try {
					// Only user drags are handled, so ApplyFrame's setProgress(180) does not
					// re-tint the frame it has just set. Nothing happens while no frame is chosen.
					if (fromUser && bmFrtmp != null) {
						bmFrame = BitmapProcessing.hue2(
								bmFrtmp, progress - 180);
							// setBackgroundDrawable is used before API 16, where setBackground
							// does not exist.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
    							imgtop.setBackgroundDrawable(
    	        						new BitmapDrawable(bmFrame));
    						} else {
    							imgtop.setBackground(new BitmapDrawable(bmFrame));
    						}
						
					}
				} catch (Exception e) {
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

		};
		sbhue.setOnSeekBarChangeListener(seekBarListener);
		

		
		// Opens the time range panel and closes the other panels.
		ImageView btnConfigtime = (ImageView) findViewById(R.id.btnConfigtime);
		btnConfigtime.bringToFront();
		btnConfigtime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rlConfig.setVisibility(View.VISIBLE);	
				rlConfig.bringToFront();

				RemoveBoder();
				hsview.setVisibility(View.GONE);
				rltext.setVisibility(View.GONE);
				rlstickercontrol.setVisibility(View.GONE);
			}
		});
		
		
		// Opens the sticker picker, hides the hue controls and clears the selection.
		ImageView btnLoadFullSticker = (ImageView) findViewById(R.id.btnLoadFullSticker);
		btnLoadFullSticker.bringToFront();
		btnLoadFullSticker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				RemoveBoder();
				tvthongbao.setText("Select cute sticker for video");
				hsview.setVisibility(View.VISIBLE);
				rltext.setVisibility(View.GONE);
				rlstickercontrol.setVisibility(View.GONE);
				rlConfig.setVisibility(View.GONE);
				tvhue.setVisibility(View.GONE);
				sbhue.setVisibility(View.GONE);

				LoadFullSticker();
			}
		});

		

		// Opens the frame picker with the hue controls, which only apply to frames.
		ImageView btnFrame = (ImageView) findViewById(R.id.btnFrame);
		btnFrame.bringToFront();
		btnFrame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tvthongbao.setText("Frames");
				hsview.setVisibility(View.VISIBLE);
				rltext.setVisibility(View.GONE);
				rlstickercontrol.setVisibility(View.GONE);
				rlConfig.setVisibility(View.GONE);
				tvhue.setVisibility(View.VISIBLE);
				sbhue.setVisibility(View.VISIBLE);				

				LoadFrames();

			}
		});

		// Opens the text editor prefilled with the current caption.
		ImageView btnLoadText = (ImageView) findViewById(R.id.btnLoadTextFont);
		btnLoadText.bringToFront();
		btnLoadText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				RemoveBoder();
				hsview.setVisibility(View.GONE);
				rltext.setVisibility(View.VISIBLE);
				rlstickercontrol.setVisibility(View.GONE);
				edttext.setText(textContent);
				rlConfig.setVisibility(View.GONE);

			}
		});
		
		
		// The rotate, zoom, move and delete buttons all act on the currently selected sticker
		// through the methods below; with nothing selected they do nothing.
		ImageView btnrotateleft = (ImageView) findViewById(R.id.btnrotateleft);
		btnrotateleft.bringToFront();
		btnrotateleft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				RotateLeftSticker();

			}
		});
		

		ImageView btnrotateright = (ImageView) findViewById(R.id.btnrotateright);
		btnrotateright.bringToFront();
		btnrotateright.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				RotateRightSticker();

			}
		});


		ImageView btnzoomin = (ImageView) findViewById(R.id.btnzoomin);
		btnzoomin.bringToFront();
		btnzoomin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ZoomInSticker();

			}
		});
		
		ImageView btnzoomout = (ImageView) findViewById(R.id.btnzoomout);
		btnzoomout.bringToFront();
		btnzoomout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ZoomOutSticker();

			}
		});
		
		ImageView btnleft = (ImageView) findViewById(R.id.btnleft);
		btnleft.bringToFront();
		btnleft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				MoveLeftSticker();

			}
		});
		
		ImageView btnright = (ImageView) findViewById(R.id.btnright);
		btnright.bringToFront();
		btnright.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				MoveRightSticker();

			}
		});
		
		ImageView btnup = (ImageView) findViewById(R.id.btnup);
		btnup.bringToFront();
		btnup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				MoveUpSticker();

			}
		});
		
		ImageView btndown = (ImageView) findViewById(R.id.btndown);
		btndown.bringToFront();
		btndown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				MoveDownSticker();

			}
		});
		
		
		ImageView btndeleteSticker = (ImageView) findViewById(R.id.btndeleteSticker);
		btndeleteSticker.bringToFront();
		btndeleteSticker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				DeleteSticker();

			}
		});
	


		// Confirms the caption: empty text removes the text layer, otherwise the text is drawn to
		// a bitmap with the current font and color and shown in the single PhotoView tagged
		// "text", which is created on first use and selected.
		imgok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				rltext.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttext.getWindowToken(), 0);

				// Trimmed, so a caption of only spaces counts as empty.
				textContent = edttext.getText().toString().trim();
				if (textContent.isEmpty()) {
					removeList("text");
					Utils.recycleImagesFromView(imgtop, "text");
				} else {
					
					// Defaults for a caption made before a font or color was picked.
					if (kindfont.equals("")) {
						kindfont = "font/Sweetness.ttf";
					}
					if (kindcolor.equals("")) {
						kindcolor = "#ffffff";
					}
					Typeface tf = Typeface.createFromAsset(getAssets(), kindfont);
					Bitmap btmp = Utils.convertStringtoBitmap(textContent,
							Color.parseColor(kindcolor), tf);
				
					// Looked up before removeList, because getPhotoView searches listImage; the
					// view is then re-added below so the list keeps one "text" entry.
					PhotoView imageView = getPhotoView("text");
					removeList("text");
					if (imageView == null) {

						imageView = ComponentFactory.create(
								ComponentFactory.COMPONENT_IMAGE, ConvertVideo.this);
						imageView.setListener(ConvertVideo.this,
								hsview, rltext,
								rlstickercontrol, ivBoder, rlConfig);

						// Wide text is scaled to twice widthIcon keeping its aspect. With
						// widthIcon 540, a 1500x200 text bitmap is shown at 1080x144
						// (1080*200/1500).
						if (btmp.getWidth() > (widthIcon * 2)) {
							LayoutParams params = new LayoutParams(
									widthIcon * 2,
									widthIcon * 2 * btmp
											.getHeight() / btmp
											.getWidth());
							imageView.setLayoutParams(params);
						} else {
							LayoutParams params = new LayoutParams(
									btmp.getWidth(),
									btmp.getHeight());
							imageView.setLayoutParams(params);
						}

						// Initial position of a new caption; later rebuilds keep the view and its
						// position.
						imageView.setXY(50,150);
						imageView.setTag("text");
						imgtop.addView(imageView);

					} else {
						if (btmp.getWidth() > (widthIcon * 2)) {
							LayoutParams params = new LayoutParams(
									widthIcon * 2,
									widthIcon * 2 * btmp
											.getHeight() / btmp
											.getWidth());
							imageView.setLayoutParams(params);
						} else {
							LayoutParams params = new LayoutParams(
									btmp.getWidth(),
									btmp.getHeight());
							imageView.setLayoutParams(params);
						}

					}
					imageView.setImage(btmp);
					listImage.add(imageView);

					RemoveBoder();
					AddBoder(imageView);
				}
			}
		});

		// Tapping empty decoration space closes every panel and clears the selection.
		imgtop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hsview.setVisibility(View.GONE);
				rltext.setVisibility(View.GONE);
				rlstickercontrol.setVisibility(View.GONE);
				rlConfig.setVisibility(View.GONE);
				RemoveBoder();
			}
		});
		// Horizontal picker shared by stickers, frames, effects, patterns and colors; which one it
		// shows is recorded in kindeffect.
		rootlayout = (HorizontalListView) findViewById(R.id.rootlayout);
		rootlayout.bringToFront();

		rootlayout.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Clicks are routed by kindeffect; lists without a branch here ("bgpattern",
				// "color") ignore clicks.
				if (kindeffect.equals("stickertext")) {
					ApplySticker(itemList.get(position));
				} else if (kindeffect.equals("effects")) {
					ApplyEffects(itemList.get(position));
				} else if (kindeffect.equals("frame")) {
					ApplyFrame(itemList.get(position));
				}
			}
		});

		RelativeLayout rlmainroot = (RelativeLayout) findViewById(R.id.rlmainroot);
		// Applies the same font to every text view under the root layout.
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/Sweetness.ttf");
		Utils.overrideFonts(this, rlmainroot, tf);
		// Swatch and font rows are built once and stay for the life of the screen.
		setColor();
		setFont();

		// The screen opens with this frame asset already applied.
		ApplyFrame("frame/hoframe_00004.png");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

	}

	/**
	 * Returns the first listImage entry whose tag equals tag, or null if there is none. Entries
	 * with a null tag are skipped through the caught exception.
	 */
	public PhotoView getPhotoView(String tag) {
		PhotoView pv = null;
		for (int i = 0; i < listImage.size(); i++) {
			try {
				if (listImage.get(i).getTag().equals(tag)) {
					pv = (PhotoView) listImage.get(i);
					break;
				}
			} catch (Exception e) {
			}
		}
		return pv;
	}

	/**
	 * Deselects everything by removing all child views from each PhotoView on imgtop, which
	 * detaches ivBoder wherever it is.
	 */
	public void RemoveBoder() {
		for (int i = 0; i < imgtop.getChildCount(); i++) {
			try {
				if (imgtop.getChildAt(i) instanceof PhotoView) {
					((PhotoView) imgtop.getChildAt(i)).removeAllViews();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Marks view as selected; the sticker buttons look for the PhotoView that has this child.
	 */
	public void AddBoder(PhotoView view) {
		view.addView(ivBoder);
	}

	/**
	 * Rotates the selected sticker: the first PhotoView in imgtop's child order that has a child
	 * view, which is the one holding ivBoder. Only that one is changed, because the loop stops
	 * after it.
	 */
	public void RotateLeftSticker() {
		for (int i = 0; i < imgtop.getChildCount(); i++) {
			try {
				if (imgtop.getChildAt(i) instanceof PhotoView
						) {
					if (((PhotoView) imgtop.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) imgtop.getChildAt(i)).RotateView(-10);

						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same search as RotateLeftSticker, turning the other way by 10.
	 */
	public void RotateRightSticker() {
		for (int i = 0; i < imgtop.getChildCount(); i++) {
			try {
				if (imgtop.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) imgtop.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) imgtop.getChildAt(i)).RotateView(10);

						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Grows the selected sticker by passing 0.1 to ZoomView.
	 */
	public void ZoomInSticker() {
		for (int i = 0; i < imgtop.getChildCount(); i++) {
			try {
				if (imgtop.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) imgtop.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) imgtop.getChildAt(i)).ZoomView(0.1f);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Shrinks the selected sticker by passing -0.1 to ZoomView.
	 */
	public void ZoomOutSticker() {
		for (int i = 0; i < imgtop.getChildCount(); i++) {
			try {
				if (imgtop.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) imgtop.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) imgtop.getChildAt(i)).ZoomView(-0.1f);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Moves the selected sticker 10 units left.
	 */
	public void MoveLeftSticker() {
		for (int i = 0; i < imgtop.getChildCount(); i++) {
			try {
				if (imgtop.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) imgtop.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) imgtop.getChildAt(i)).MoveViewHorizontal(-10);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Moves the selected sticker 10 units right.
	 */
	public void MoveRightSticker() {
		for (int i = 0; i < imgtop.getChildCount(); i++) {
			try {
				if (imgtop.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) imgtop.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) imgtop.getChildAt(i)).MoveViewHorizontal(10);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Moves the selected sticker 10 units up.
	 */
	public void MoveUpSticker() {
		for (int i = 0; i < imgtop.getChildCount(); i++) {
			try {
				if (imgtop.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) imgtop.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) imgtop.getChildAt(i)).MoveViewVertical(-10);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Moves the selected sticker 10 units down.
	 */
	public void MoveDownSticker() {
		for (int i = 0; i < imgtop.getChildCount(); i++) {
			try {
				if (imgtop.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) imgtop.getChildAt(i)).getChildCount() != 0) {
						((PhotoView) imgtop.getChildAt(i)).MoveViewVertical(10);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Removes the selected sticker from imgtop and listImage and hides the control panel; its
	 * border child is removed first so ivBoder can be reused.
	 */
	public void DeleteSticker() {
		for (int i = 0; i < imgtop.getChildCount(); i++) {
			try {
				if (imgtop.getChildAt(i) instanceof PhotoView) {
					if (((PhotoView) imgtop.getChildAt(i)).getChildCount() != 0) {
						rlstickercontrol.setVisibility(View.GONE);
						PhotoView pv = (PhotoView) imgtop.getChildAt(i);
						pv.removeAllViews();
						imgtop.removeView(pv);
						listImage.remove(pv);

						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Drops entries with this tag from listImage only; the views themselves stay on imgtop.
	 */
	public void removeList(String tag) {
		for (int i = 0; i < listImage.size(); i++) {
			try {
				if (listImage.get(i).getTag().equals(tag)) {
					listImage.remove(i);

				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * PhotoView callback; changes to a sticker need no extra work here.
	 */
	@Override
	public void onModifyPhoto(PhotoView view) {

	}

	/**
	 * Lists the asset folder "stickertext" in the picker. The adapter keeps no list of its own:
	 * add writes into itemList and getCount reads it.
	 */
	private void LoadFullSticker() {
		itemList.clear();
		kindeffect = "stickertext";
		AssetManager am = getAssets();
		String[] listFile = null;
		try {
			listFile = am.list(kindeffect);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (listFile != null) {
			ImageAdapterSticker myImageAdapter = new ImageAdapterSticker(this);
			rootlayout.setAdapter(myImageAdapter);
			for (String file : listFile) {
				myImageAdapter.add(kindeffect + "/" + file);
			}
		}
	}

	/**
	 * Same as LoadFullSticker for the "bgpattern" asset folder.
	 */
	private void LoadPattern() {
		itemList.clear();
		kindeffect = "bgpattern";
		AssetManager am = getAssets();
		String[] listFile = null;
		try {
			listFile = am.list(kindeffect);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (listFile != null) {
			ImageAdapterSticker myImageAdapter = new ImageAdapterSticker(this);
			rootlayout.setAdapter(myImageAdapter);
			for (String file : listFile) {
				myImageAdapter.add(kindeffect + "/" + file);
				
			}
	
		}
	}

	/**
	 * Same as LoadFullSticker for the "effects" asset folder, whose clicks go to ApplyEffects.
	 */
	private void LoadEffects() {
		itemList.clear();
		kindeffect = "effects";
		AssetManager am = getAssets();
		String[] listFile = null;
		try {
			listFile = am.list(kindeffect);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (listFile != null) {
			ImageAdapterSticker myImageAdapter = new ImageAdapterSticker(this);
			rootlayout.setAdapter(myImageAdapter);
			for (String file : listFile) {
				myImageAdapter.add(kindeffect + "/" + file);
			}

		}
	}

	
	/**
	 * Copies the color resource array into a new colorList.
	 */
	public void loadColorList()
	{
		colorList = new ArrayList<String>();
		String[] colorName = getResources().getStringArray(R.array.color_array);
		for (int i = 0; i < colorName.length; i++) {
			colorList.add(colorName[i]);
		}
	}
	
	/**
	 * Copies the filter resource array into a new filterList.
	 */
	public void loadFilterList()
	{
		filterList = new ArrayList<String>();
		String[] filterName = getResources().getStringArray(R.array.filter_array);
		for (int i = 0; i < filterName.length; i++) {
			filterList.add(filterName[i]);
		}
	}
	

	

	/**
	 * Adds one 50dp swatch per color to llcolor. Tapping one stores its color (kept in the tag)
	 * and rebuilds the caption with it, falling back to the default font; with no caption it
	 * removes the text layer instead.
	 */
	private void setColor() {
		int swatchSize = Utils.convertDpToPixel(50, this);	
						
		for (String file : colorList) {				
			try {
				// Asks for a collection before each swatch view is created; errors are ignored.
				System.runFinalization();
            	Runtime.getRuntime().gc();
                System.gc();
			} catch (Exception e) {}	
			ImageView imageFrame = new ImageView(ConvertVideo.this);
			imageFrame.setBackgroundColor(Color.parseColor(file));					
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					swatchSize,
					swatchSize);
			lp.setMargins(5, 0, 10, 5);
			llcolor.addView(imageFrame, lp);
			imageFrame.setTag(file);
			imageFrame.setPadding(5, 0, 10, 5);			
			imageFrame.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {

						rltext.setVisibility(View.GONE);					
						// A parse or asset failure anywhere in the rebuild ends in the "don't
						// support this color" toast.
						if (textContent.isEmpty()) {
							removeList("text");
							Utils.recycleImagesFromView(imgtop, "text");
						} else {
							kindcolor = imageFrame.getTag().toString();
							
							if (kindfont.equals("")) {
								kindfont = "font/Sweetness.ttf";
							}
							Typeface tf = Typeface.createFromAsset(getAssets(), kindfont);
							Bitmap btmp = Utils.convertStringtoBitmap(textContent,
									Color.parseColor(kindcolor), tf);
						
							PhotoView imageView = getPhotoView("text");
							removeList("text");
							if (imageView == null) {

								imageView = ComponentFactory.create(
										ComponentFactory.COMPONENT_IMAGE, ConvertVideo.this);
								imageView.setListener(ConvertVideo.this,
										hsview, rltext,
										rlstickercontrol, ivBoder, rlConfig);

								if (btmp.getWidth() > (widthIcon * 2)) {
									LayoutParams params = new LayoutParams(
											widthIcon * 2,
											widthIcon * 2 * btmp
													.getHeight() / btmp
													.getWidth());
									imageView.setLayoutParams(params);
								} else {
									LayoutParams params = new LayoutParams(
											btmp.getWidth(),
											btmp.getHeight());
									imageView.setLayoutParams(params);
								}

								imageView.setXY(50,150);
								imageView.setTag("text");
								imgtop.addView(imageView);

							} else {
								if (btmp.getWidth() > (widthIcon * 2)) {
									LayoutParams params = new LayoutParams(
											widthIcon * 2,
											widthIcon * 2 * btmp
													.getHeight() / btmp
													.getWidth());
									imageView.setLayoutParams(params);
								} else {
									LayoutParams params = new LayoutParams(
											btmp.getWidth(),
											btmp.getHeight());
									imageView.setLayoutParams(params);
								}

							}
							imageView.setImage(btmp);
							listImage.add(imageView);

							RemoveBoder();
							AddBoder(imageView);
						
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"Your device don't support this color", Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}

	/**
	 * Adds a "text" sample to llfont for each file under the font assets, drawn in that font.
	 * Tapping one stores its asset path (kept in the tag) and rebuilds the caption, as the
	 * swatches do.
	 */
	private void setFont() {
		
		
		AssetManager am = getAssets();
		String[] listFile = null;
		try {
			listFile = am.list("font");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (listFile != null) {
			for (String file : listFile) {				
				try {
					System.runFinalization();
	            	Runtime.getRuntime().gc();
	                System.gc();
				} catch (Exception e) {}		
				TextView tView = (TextView) LayoutInflater.from(
						llfont.getContext()).inflate(
						R.layout.textitem, null).findViewById(R.id.text);
				Typeface tf = Typeface.createFromAsset(getAssets(), "font/"+ file);
				tView.setTypeface(tf);
				tView.setTextColor(Color.parseColor("#ffffff"));
				tView.setTextSize(50);
				tView.setText("text");
				// The text view is a child of the inflated item layout; it has to be detached
				// before llfont.addView, since a view can have only one parent.
				ViewGroup parent = (ViewGroup) tView.getParent();
				if (parent != null) {
					parent.removeView(tView);
				}
				tView.setPadding(20, 0, 20, 0);
				tView.setTag("font/" + file);
				llfont.addView(tView);
				tView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
						
							rltext.setVisibility(View.GONE);						
							if (textContent.isEmpty()) {
								removeList("text");
								Utils.recycleImagesFromView(imgtop, "text");
							} else {								
								if (kindcolor.equals("")) {
									kindcolor = "#ffffff";
								}
								kindfont = tView.getTag().toString();								
								Typeface tf = Typeface.createFromAsset(getAssets(), kindfont);
								Bitmap btmp = Utils.convertStringtoBitmap(textContent,
										Color.parseColor(kindcolor), tf);
							
								PhotoView imageView = getPhotoView("text");
								removeList("text");
								if (imageView == null) {

									imageView = ComponentFactory.create(
											ComponentFactory.COMPONENT_IMAGE, ConvertVideo.this);
									imageView.setListener(ConvertVideo.this,
											hsview, rltext,
											rlstickercontrol, ivBoder, rlConfig);

									if (btmp.getWidth() > (widthIcon * 2)) {
										LayoutParams params = new LayoutParams(
												widthIcon * 2,
												widthIcon * 2 * btmp
														.getHeight() / btmp
														.getWidth());
										imageView.setLayoutParams(params);
									} else {
										LayoutParams params = new LayoutParams(
												btmp.getWidth(),
												btmp.getHeight());
										imageView.setLayoutParams(params);
									}

									imageView.setXY(50,150);
									imageView.setTag("text");
									imgtop.addView(imageView);

								} else {
									if (btmp.getWidth() > (widthIcon * 2)) {
										LayoutParams params = new LayoutParams(
												widthIcon * 2,
												widthIcon * 2 * btmp
														.getHeight() / btmp
														.getWidth());
										imageView.setLayoutParams(params);
									} else {
										LayoutParams params = new LayoutParams(
												btmp.getWidth(),
												btmp.getHeight());
										imageView.setLayoutParams(params);
									}

								}
								imageView.setImage(btmp);
								listImage.add(imageView);

								RemoveBoder();
								AddBoder(imageView);
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"Your device don't support this font", Toast.LENGTH_SHORT).show();
						}
					}
				});

			}
		}	
		
			
		
	}

	
	/**
	 * Adds a sticker from an asset at its full decoded size (inScaled false), shown widthIcon wide
	 * with its aspect kept. For example a 400x300 asset with widthIcon 540 is laid out at 540x405.
	 * It starts at a third of the screen width on both axes and is tagged with kindeffect.
	 */
	public void ApplySticker(String strName) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Before API 11 the field inNativeAlloc is set by reflection; if the field is missing
			// the failure is ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	          	try {
					options.getClass().getField("inNativeAlloc").setBoolean(
							options, true);
				} catch (Exception e) {
				}
			}	
			options.inScaled = false;
			Bitmap btmp = null;
			AssetManager assetManager = getApplicationContext().getAssets();
			InputStream istr;
			try {
				istr = assetManager.open(strName);
				btmp = BitmapFactory.decodeStream(istr, null, options);		
				istr.close();			
			} catch (IOException e) {
							
			} catch (OutOfMemoryError e){
				
			}
			PhotoView imageView = ComponentFactory.create(ComponentFactory.COMPONENT_IMAGE, this);
			imageView.setListener(this,hsview, rltext, rlstickercontrol, ivBoder, rlConfig);
	        imageView.setImage(btmp);
	        
	        LayoutParams params = new LayoutParams(widthIcon, widthIcon * btmp.getHeight() / btmp.getWidth());        
	        imageView.setLayoutParams(params);
	        imageView.setXY(Utils.width/3, Utils.width/3);
	        imgtop.addView(imageView);	
	        listImage.add(imageView);	
	        imageView.setTag(kindeffect);
	        
			
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Couln't make photo with this sticker, please try again with other sticker.", Toast.LENGTH_LONG).show();
		}
	
	}

	
	/**
	 * Any name containing "_00000" clears the overlay. Other names are decoded, fitted to the
	 * video area, redrawn at alpha 153 into bmFilter and blended over the preview by GPUImage.
	 */
	public void ApplyEffects(String strName) {
		try {
			if (strName.contains("_00000")) {
				mGPUImage.setFilter(new NoneFilter());				
				mGPUImage.requestRender();
				
				bmFilter = null;	
				
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		          	try {
						options.getClass().getField("inNativeAlloc").setBoolean(
								options, true);
					} catch (Exception e) {
					}
				}	
				options.inScaled = false;

				AssetManager assetManager = getApplicationContext().getAssets();
				InputStream istr;				
				try {
					try{
						if (bmOut != null) {
							bmOut.recycle();
							bmOut = null;
						}

						istr = assetManager.open(strName);
						bmOut = BitmapFactory.decodeStream(istr, null, options);	
						// For a landscape video the asset turns a quarter and its height spans the
						// video width. A 720x1280 asset on a 1080x607 video gets scale factors
						// 1080/1280 = 0.84 and 607/720 = 0.84.
						if (wbitmap > hbitmap) {		
		        			bmOut = Utils.rotate4(bmOut, 90, (float) wbitmap/ bmOut.getHeight(), (float)hbitmap/bmOut.getWidth());
		        		} else {
		        			bmOut = Utils.rotate4(bmOut, 0, (float) wbitmap/ bmOut.getWidth(), (float)hbitmap/bmOut.getHeight());
		        		}
						
						
						istr.close();
						
					
						// effect overlay drawn at 60% opacity
						bmFilter = Bitmap.createBitmap(bmOut.getWidth(), bmOut.getHeight(), Config.ARGB_8888);
						Canvas c = new Canvas();
		                c.setBitmap(bmFilter);
		                Paint alphaChannel = new Paint();
		                alphaChannel.setAlpha(153);
		                c.drawBitmap(bmOut, 0, 0, alphaChannel);
				
						// createBlendFilter returns null if the filter can't be built.
						mGPUImage.setFilter(createBlendFilter(this, GPUImageNormalBlendFilter.class, bmFilter));
						mGPUImage.requestRender();
						
					} catch (IOException e) {
					} 
				} catch (OutOfMemoryError e) {}
				      
				
			}
			
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Couln't make photo with this color, please try again with other color.", Toast.LENGTH_LONG).show();
		}
		

	}

	
	/**
	 * Any name containing "_00000" removes the frame and clears bmFrtmp, so the hue slider stops
	 * acting. Otherwise the asset is decoded into bmFrtmp, shown unchanged as imgtop's background
	 * and the hue slider is reset to 180, its no-shift value.
	 */
	public void ApplyFrame(String strName) {
		try {
			if (strName.contains("_00000")) {
				bmFrtmp = null;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					imgtop.setBackgroundDrawable(null);
				} else {
					imgtop.setBackground(null);
				}
				
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		          	try {
						options.getClass().getField("inNativeAlloc").setBoolean(
								options, true);
					} catch (Exception e) {
					}
				}	
				options.inScaled = false;

				AssetManager assetManager = getApplicationContext().getAssets();
				InputStream istr;				
				try {
					try{
						
						istr = assetManager.open(strName);
						bmFrtmp = BitmapFactory.decodeStream(istr, null, options);	
						istr.close();
						bmFrame = bmFrtmp;
						sbhue.setProgress(180);	
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	    					imgtop.setBackgroundDrawable(
	            						new BitmapDrawable(getResources(), bmFrame));
	    				} else {
	    					imgtop.setBackground(new BitmapDrawable(getResources(), bmFrame));
	    				}
							
						
					} catch (IOException e) {
					} 
				} catch (OutOfMemoryError e) {}
				      
				
			}
			
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Couln't make photo with this color, please try again with other color.", Toast.LENGTH_LONG).show();
		}
		

	}

	/**
	 * Creates the two-input filter by reflection, so filterClass needs a public no-argument
	 * constructor, then sets btmp as its second input. Returns null if either step fails.
	 */
	private GPUImageFilter createBlendFilter(Context context, Class<? extends GPUImageTwoInputFilter> filterClass, Bitmap btmp) {

		GPUImageTwoInputFilter filter = null;
		try {
			filter = filterClass.newInstance();
			filter.setBitmap(btmp);

		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		}
		return filter;
	}

	/**
	 * Fills the picker with colorList entries, shown as round swatches by ImageAdapterColor.
	 */
	private void LoadBackgroundColor() {
		itemList.clear();
		kindeffect = "color";
		ImageAdapterColor myImageAdapter = new ImageAdapterColor(this);
		rootlayout.setAdapter(myImageAdapter);
		for (String file : colorList) {
			myImageAdapter.add(file);
		}
	}


	/**
	 * Lists frame assets whose names match the video shape: "hoframe_" for landscape and square,
	 * "verframe_" for portrait.
	 */
	private void LoadFrames() {
		itemList.clear();
		kindeffect = "frame";
		AssetManager am = getAssets();
		String[] listFile = null;
		try {
			listFile = am.list(kindeffect);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (listFile != null) {
			ImageAdapterSticker myImageAdapter = new ImageAdapterSticker(this);
			rootlayout.setAdapter(myImageAdapter);
			for (String file : listFile) {
				// only frames matching the video orientation
				if (wbitmap >= hbitmap ) {
					if (file.contains("hoframe_")) {
						myImageAdapter.add(kindeffect + "/" + file);
					}
				} else {
					if (file.contains("verframe_")) {
						myImageAdapter.add(kindeffect + "/" + file);
					}
				}
				
			}

		}

	}



	/**
	 * Frame as decoded, before any hue shift; every hue change starts from it. Null while no frame
	 * is applied.
	 */
	private Bitmap bmFrtmp;

	/**
	 * Picker adapter for colors; its entries are the color strings in the activity's itemList.
	 * getItem and getItemId are not used by the click listener, which reads itemList directly.
	 */
	public class ImageAdapterColor extends BaseAdapter {

		Context mContext;

		public static final int ACTIVITY_CREATE = 10;

		public ImageAdapterColor(Context c) {
			mContext = c;
		}

		/**
		 * Appends to the shared itemList; nothing else is stored in the adapter.
		 */
		void add(String path) {
			itemList.add(path);
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on each call; convertView is not reused.
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.viewitem, null);		
			ImageView imageView = (ImageView) retval.findViewById(R.id.image);
			// A 100x100 bitmap filled with the entry's color, then cut to a circle by
			// Utils.getCircleBitmap.
			bmOut = Bitmap.createBitmap(100, 100, Config.ARGB_8888);
			bmOut.eraseColor(Color.parseColor(itemList.get(position)));
			bmOut = Utils.getCircleBitmap(bmOut);
			imageView.setImageBitmap(bmOut);
			retval.findViewById(R.id.rlicontext).setVisibility(View.GONE);
			
			return retval;
		}
	}

	/**
	 * Picker adapter for asset paths in itemList, used for stickers, frames, effects and patterns.
	 */
	public class ImageAdapterSticker extends BaseAdapter {
		Context mContext;

		public static final int ACTIVITY_CREATE = 10;

		public ImageAdapterSticker(Context c) {
			mContext = c;
		}

		void add(String path) {
			itemList.add(path);
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.viewitem, null);
			
			
			
			ImageView imageView = (ImageView) retval.findViewById(R.id.image);
			
			// Each thumbnail is loaded from its asset at heightIcon by heightIcon.
			Bitmap bm = BitmapLoader.loadFromAsset(mContext,
					new int[] { heightIcon, heightIcon },
					itemList.get(position));
			imageView.setImageBitmap(bm);
			retval.findViewById(R.id.rlicontext).setVisibility(View.GONE);
			return retval;
		}
		
			
		
	}


	/**
	 * Picker list; its adapter is replaced by each Load method.
	 */
	private HorizontalListView rootlayout;
	
	private Paint paint;

	/**
	 * Hue slider for the current frame; progress 180 means no shift.
	 */
	private SeekBar sbhue;	
	/**
	 * Frame currently shown as imgtop's background, possibly hue-shifted from bmFrtmp.
	 */
	private Bitmap bmFrame;

	private TextView tvhue;

	/**
	 * Current decoded source frame during rendering, recycled before the next one is made.
	 */
	private Bitmap bmVideo;

	/**
	 * Current caption, "" when there is none; the color and font taps rebuild the text layer from
	 * it.
	 */
	private String textContent = "";

	/**
	 * Renders the video off the UI thread. onPreExecute shows the wait dialog and snapshots the
	 * decorations, doInBackground names the output file and runs CreateVideo, and onPostExecute
	 * reports the result.
	 */
	public class DoStart extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			try {
				// Dismisses a dialog left from an earlier render before making a new one.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {}							
			try {
				dialogWaiting = getLayoutInflater().inflate(
						R.layout.dialog_convert, null);
				textWaiting = (TextView) dialogWaiting.findViewById(R.id.tvwaiting);
				progressDialog = new Dialog(ConvertVideo.this);
				progressDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(dialogWaiting);
				progressDialog.show();
				progressDialog.setCancelable(false);
			} catch (Exception e) {}					
			// Must run here on the UI thread, before the background step starts, because it reads
			// imgtop's drawing cache and CreateVideo needs bmSticker.
			GetBackGroundSticker();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {}			
			// result is the value of CreateVideo. On success, the video goes into the gallery and
			// the album screen opens.
			if (result) {
				// Registers the new file with the media store and flags the save in Utils before
				// opening the album screen.
				addVideoGallery(Utils.fileSave);
				Utils.isSave = true;
				Intent intentAlbum = new Intent().setClass(ConvertVideo.this,
						AlbumActivity.class);
				startActivity(intentAlbum);
			} else {
				
				 Toast.makeText(ConvertVideo.this,
						  "Couldn't create video, your device don't support", Toast.LENGTH_LONG).show();
			}
			
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Boolean b = null;
			try {
				// Names the file as the date in yyyyMMdd form, then the current time in
				// milliseconds, then ".mp4", inside Utils.targetPath.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String currentDateandTime = sdf.format(new Date());
				String currentSeconds = String.valueOf(System
						.currentTimeMillis());
				Utils.fileSave = Utils.targetPath
						+ File.separator
						+ currentDateandTime
						+ currentSeconds + ".mp4";
				b = CreateVideo();
				
			} catch (Exception e) {}
			return b;
		}

	}
	
	/**
	 * Timestamp of the last grabbed frame in microseconds, written by the render thread and read
	 * by the progress runnable; shownTimestamp is the last value put on the label.
	 */
	private long shownTimestamp;
	private long timestamp;

	// re-encodes the selected time range with the frame and stickers drawn over each video frame
	public Boolean CreateVideo() {
		// Returns true only if the loop finishes without an exception; after any exception the
		// partial file at Utils.fileSave is deleted in the finally block, once recorder and
		// grabber are stopped.
		Boolean b = false;
		FFmpegFrameRecorder recorder = null;
		FFmpegFrameGrabber grabberVideo = null;		
		int error = 0;
		try {
			grabberVideo = new FFmpegFrameGrabber(Utils.mOriginalVideoPath);
			grabberVideo.start();
			
			// The output is wr by hr, the size of the preview container, with the source's audio
			// channel count and frame rate; the numeric codec and sample format settings are
			// passed straight through.
			recorder = new FFmpegFrameRecorder(Utils.fileSave,
					wr, hr, grabberVideo.getAudioChannels());
			recorder.setFrameRate(grabberVideo.getFrameRate());
			recorder.setVideoCodec(13);
			recorder.setVideoBitrate(3000000);
			recorder.setSampleFormat(8);
			recorder.setSampleRate(44100);
			recorder.setAudioBitrate(44100);
						
			recorder.start();
					
			Frame frameVideo;
			// Seek bar seconds are turned into the grabber's microseconds, so a start of 5 becomes
			// 5000000.
			long starttime = (sbstarttime.getProgress()) * 1000000L;
			long endtime = sbendtime.getProgress() * 1000000L;
			shownTimestamp = 0;
			// Reads audio and video frames in stream order. Frames before the start are read and
			// dropped, the first frame past the end stops the loop, and the end of the stream
			// stops it too.
			while (true) {
				frameVideo = grabberVideo.grabFrame();
				
				timestamp = grabberVideo.getTimestamp();
				if (frameVideo == null) {
					break;
				} 
				if (timestamp < starttime) {
					continue;
				}
				if (timestamp > endtime) {
					break;
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The runnable reads the shared timestamp field when it runs, not when it
						// is posted. shownTimestamp keeps the label moving forward only and skips
						// repeated updates for the same value.
						if (shownTimestamp < timestamp) {
							// The percentage is measured against the end time, not the chosen
							// range: with start 10 and end 30, a frame at 20 seconds shows
							// 2000000000/30000000 = 66 %.
							shownTimestamp = timestamp;
							textWaiting.setText("Please wait for rendering: "+String.valueOf((timestamp * 100)/ endtime) + " %");
						}
					}
				});
				
				// Video frames are redrawn with the decorations; audio frames, which have no
				// image, are recorded unchanged.
				if (frameVideo.image != null) {
				
					if (bmVideo != null) {
						bmVideo.recycle();
						bmVideo = null;
					}				
					
						// A 4-channel 8-bit image in RGBA order matches the byte layout
						// copyPixelsFromBuffer expects for ARGB_8888.
						opencv_core.IplImage frametmp = opencv_core.IplImage.create(frameVideo.image.width(),
							frameVideo.image.height(), 8, 4);
					opencv_imgproc.cvCvtColor(frameVideo.image, frametmp, opencv_imgproc.CV_BGR2RGBA);
					bmVideo = Bitmap.createBitmap(frameVideo.image.width(),
							frameVideo.image.height(), Config.ARGB_8888);
					bmVideo.copyPixelsFromBuffer(frametmp.getByteBuffer());
					
					frametmp.release();
					
					// Rotated like the first frame in onCreate, so the frame has the shape the
					// layout was computed for.
					if (orientation != 0) {
						bmVideo = Utils.rotate3(bmVideo, orientation);
					} 					
					
					MergeBitmap();			
										
					// Same size as bmOut and as the recorder's frame size, so the copy fills it
					// exactly.
					opencv_core.IplImage imageReplace = opencv_core.IplImage.create(wr, hr,
							8, 4);			
					// This relies on bmOut holding the frame MergeBitmap just built. bmOut is also
					// assigned by ApplyEffects and ImageAdapterColor.
					bmOut.copyPixelsToBuffer(imageReplace.getByteBuffer());		
					// The grabbed Frame object is recorded again with its image swapped for the
					// decorated one.
					frameVideo.image = imageReplace;					
					
					recorder.record(frameVideo);
					imageReplace.release();
					if (bmOut != null) {
						bmOut.recycle();
						bmOut = null;
					}
				} else {
					recorder.record(frameVideo);
				}						
			}		
			
			// Frees the last source frame and the decoration snapshot; the next render takes a new
			// snapshot in onPreExecute.
			if (bmVideo != null) {
				bmVideo.recycle();
				bmVideo = null;
			}
			if (bmSticker != null) {
				bmSticker.recycle();
				bmSticker = null;
			}
			b = true;
		} catch (Exception e) {
			error = 1;
			e.printStackTrace();
		}

		finally {
			// Release
			if (recorder != null) {
				try {
        	        recorder.stop();
        	    } catch (FrameRecorder.Exception e) {
        	    }
			}
			if (grabberVideo != null) {
				try {
					grabberVideo.stop();
               } catch (FrameGrabber.Exception e) {
               }
			}

        	if (error == 1) {
        		try {
        			new File(Utils.fileSave).delete();
				} catch (Exception e) {
				}
        		
        	}
		}
		return b;
	}

	/**
	 * Builds the output frame in bmOut: a wr by hr canvas, the source frame scaled into the video
	 * area, then the decoration snapshot drawn over the whole canvas. Transparent parts of the
	 * snapshot let the video show through.
	 */
	private void MergeBitmap() {
		bmOut = Bitmap.createBitmap(wr, hr, Config.ARGB_8888);
		Canvas c = new Canvas();
		c.setBitmap(bmOut);
		
		Rect rect1 = new Rect(0, 0, bmVideo.getWidth(), bmVideo.getHeight());//src
				
		// Rect takes left, top, right and bottom edges, not a size: the destination is the
		// wbitmap by hbitmap video area at (wdis, hdis), where the preview shows the video.
		Rect rect2  = new Rect(wdis, hdis ,wdis + wbitmap, hdis + hbitmap);
		c.drawBitmap(bmVideo, rect1, rect2, null);
		c.drawBitmap(bmSticker, 0, 0, null);
			
	}

	private int hdis;
	private int wdis;
	private Bitmap bmSticker;
	/**
	 * Captures imgtop as drawn, its frame background plus every sticker and caption, and resizes
	 * it to wr by hr so it lines up with the output canvas. Called from DoStart.onPreExecute after
	 * the border was removed.
	 */
	public void GetBackGroundSticker() {
		imgtop.setDrawingCacheEnabled(true);
		imgtop.setDrawingCacheQuality(RelativeLayout.DRAWING_CACHE_QUALITY_HIGH);
		Bitmap bm = imgtop.getDrawingCache();
		bmSticker = Utils.resizeImage(bm, wr, hr, bm.getConfig(), false);
		imgtop.setDrawingCacheEnabled(false);
}

	
	/**
	 * Adds the file path to the external video media store so it appears in galleries; failures
	 * are ignored.
	 */
	private void addVideoGallery(String url) {
		try {
			ContentValues values = new ContentValues();
			values.put(Video.Media.DATA, url);
			values.put(Video.Media.MIME_TYPE, "video/*");
			this.getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {

		}
	}

	private TextView tvstarttime;

	private TextView tvendtime;

	private SeekBar sbstarttime;

	private SeekBar sbendtime;

	private ImageView btnRender;

	/**
	 * Wait dialog shown during rendering; textWaiting inside it shows the progress percentage.
	 */
	private Dialog progressDialog = null;

	private View dialogWaiting;

	private TextView textWaiting;

	/**
	 * Output and container size in pixels; onCreate replaces these starting values before anything
	 * is rendered.
	 */
	private int wr = 640;
	private int hr = 640;

	/**
	 * Creates the looping player on the new texture's surface; playback starts once asynchronous
	 * preparation completes. Setup errors are only logged, leaving the preview empty.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
		Surface surface = new Surface(arg0);
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(Utils.mOriginalVideoPath);
			mMediaPlayer.setSurface(surface);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.start();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1,
			int arg2) {
	}

	/**
	 * Each new video frame is read back as a bitmap and handed to GPUImage, which draws it with
	 * the current filter into glplay. The work is posted through a Handler on the calling thread's
	 * looper.
	 */
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mGPUImage.setImage(videoView.getBitmap());					
				}
			});
	}
	
	
}
