/*
 * Builds the launcher screen: onCreate picks and creates the output folder, shares it and the
 * screen size through Utils statics, and places four tappable LayoutPolygon tiles along the bottom
 * strip. Each tile stores a code from 1 to 4 in Utils.kindPress and runs DoStart, which shows a
 * waiting dialog and then opens the album, the media chooser, the recorder or the about screen for
 * that code. A video picked in the media chooser comes back through onActivityResult and goes on
 * to ConvertVideo via Utils.mOriginalVideoPath. The back key shows a rating panel until its
 * checkbox stores a preference to skip it.
 */
package com.brasaza.videoframes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.learnncode.mediachooser.MediaChooser;
import com.learnncode.mediachooser.activity.HomeFragmentActivity;

import java.io.File;

public class MainActivity extends Activity {

	/**
	 * Waiting dialog created by each DoStart; onPostExecute leaves it showing, so the next DoStart
	 * or onPause dismisses it.
	 */
	private Dialog progressDialog = null;
	/**
	 * Rating panel, hidden at start and shown by onBackPressed while the "nodisplay" preference is
	 * "0".
	 */
	private RelativeLayout rlrating;
	private Button btnrateus, btnexit, btncancel;
	private CheckBox cbagain;
	/**
	 * Set only in initAds; displayInterstitial dereferences it, so initAds has to run first.
	 */
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			// Loads the AsyncTask class on the UI thread before any DoStart is created; a failure
			// is swallowed and onCreate goes on.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {// 异常会被吞噬
		}
		super.onCreate(savedInstanceState);

		try {
			System.gc();
		} catch (Exception e) {
			// ignore
		}

		setContentView(R.layout.activity_main);

		try {
			// On first launch the flag is absent and reads as false, so a shortcut is requested
			// and then the flag is committed; if addShortcutIcon throws, the flag is not written
			// and the request repeats on the next launch.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(MainActivity.this);
			isAppInstalled = prefs.getBoolean("isAppInstalled", false);
			if (isAppInstalled == false) {
				addShortcutIcon();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isAppInstalled", true);
				editor.commit();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		File tmpfile;
		String state = Environment.getExternalStorageState();
		// Output folder is Movies/Utils.FolderSaved on mounted external storage, the folder
		// directly under the storage root if building that path throws, and otherwise
		// Utils.FolderSaved inside the app's private files directory.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try {
				tmpfile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Movies" + File.separator
						+ Utils.FolderSaved);
			} catch (Exception e) {
				tmpfile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + Utils.FolderSaved);
			}
		} else {
			tmpfile = new File(getFilesDir() + File.separator + Utils.FolderSaved);
		}

		// Other screens read Utils.targetPath as the save location, for example
		// VideoRecoderActivity lists it for its thumbnail; a failed mkdirs is ignored and the path
		// is still published.
		Utils.targetPath = tmpfile.getAbsolutePath();
		try {
			if (!tmpfile.exists()) {
				tmpfile.mkdirs();
			}
		} catch (Exception e) {
			// ignore
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Utils.height = dm.heightPixels;
		Utils.width = dm.widthPixels;

		// The top 85% of the screen is left to the layout and the bottom strip is split into four
		// equal tiles. On a 1080x1920 screen, height = 1920*85/100 = 1632, so each tile is 270
		// wide and 1920-1632 = 288 tall, placed at x = 0, 270, 540 and 810.
		int height = (dm.heightPixels * 85 / 100);
		int width = ((dm.widthPixels) / 4);

		RelativeLayout rlmain = (RelativeLayout) MainActivity.this
				.findViewById(R.id.rlmain);
		// setXY places the tile in the strip; the click stores code 1 (album) in Utils.kindPress
		// for DoStart.onPostExecute to read.
		LayoutPolygon rlAlbum = new LayoutPolygon(MainActivity.this);
		rlAlbum.setLayoutParams(new RelativeLayout.LayoutParams(width,
				dm.heightPixels - height));
		rlAlbum.setXY(0, height);
		rlAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.kindPress = 1;
				new DoStart().execute();
			}
		});
		rlmain.addView(rlAlbum);

		// Code 2 opens the media chooser and waits for its result.
		LayoutPolygon rlGallery = new LayoutPolygon(MainActivity.this);
		rlGallery.setLayoutParams(new RelativeLayout.LayoutParams(width,
				dm.heightPixels - height));
		rlGallery.setXY(width, height);
		rlGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.kindPress = 2;
				new DoStart().execute();
			}
		});
		rlmain.addView(rlGallery);

		// Code 3 opens the camera recorder.
		LayoutPolygon rlCamera = new LayoutPolygon(MainActivity.this);
		rlCamera.setLayoutParams(new RelativeLayout.LayoutParams(width,
				dm.heightPixels - height));
		rlCamera.setXY(width * 2, height);
		rlCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.kindPress = 3;
				new DoStart().execute();
			}
		});
		rlmain.addView(rlCamera);

		// Code 4 opens the about screen.
		LayoutPolygon rlMore = new LayoutPolygon(MainActivity.this);
		rlMore.setLayoutParams(new RelativeLayout.LayoutParams(width,
				dm.heightPixels - height));
		rlMore.setXY(width * 3, height);
		rlMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.kindPress = 4;
				new DoStart().execute();
			}
		});
		rlmain.addView(rlMore);

		rlrating = (RelativeLayout) findViewById(R.id.rlrating);
		btnrateus = (Button) findViewById(R.id.btnrateus);
		btnexit = (Button) findViewById(R.id.btnExit);
		btncancel = (Button) findViewById(R.id.btnCancel);
		cbagain = (CheckBox) findViewById(R.id.cbagain);
		// Hidden until the back key shows it; its buttons open the store page for this package,
		// finish the activity, or hide the panel again.
		rlrating.setVisibility(View.GONE);
		
		btnrateus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ getApplicationContext().getPackageName())));
			}
		});

		btnexit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rlrating.setVisibility(View.GONE);
			}
		});

		// Stores "1" when checked and "0" when unchecked under "nodisplay"; onBackPressed shows
		// the panel only while the value is "0".
		cbagain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("nodisplay", "1");
					editor.commit();
				} else {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("nodisplay", "0");
					editor.commit();
				}
			}
		});

		// The asset font is passed with rlmain as the root to Utils.overrideFonts.
		final Typeface tf = Typeface.createFromAsset(getAssets(),
				"font/Sweetness.ttf");
		Utils.overrideFonts(MainActivity.this, rlmain, tf);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Dismisses the dialog DoStart leaves open, so coming back after a tile opened another
			// screen shows no stale dialog; errors are ignored.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// A missing preference reads as "0", so on a fresh install the first back press shows the
		// rating panel instead of leaving; normal back handling runs only once the checkbox has
		// stored "1".
		String nodisplay = prefs.getString("nodisplay", "0");
		if (nodisplay.equals("0")) {
			rlrating.setVisibility(View.VISIBLE);
			rlrating.bringToFront();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Does no background work; it only puts the waiting dialog up before onPostExecute navigates
	 * according to Utils.kindPress as set by the tile tapped last.
	 */
	public class DoStart extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			try {
				// An earlier dialog is dismissed first so repeated taps do not stack dialogs; any
				// error while building or showing the new one is swallowed and navigation still
				// happens.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}

			try {
				progressDialog = new Dialog(MainActivity.this);
				progressDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(R.layout.dialog_waiting);
				progressDialog.show();
				// Not cancelable, so the back key cannot close it; it stays until onPause or the
				// next DoStart.
				progressDialog.setCancelable(false);
			} catch (Exception e) {
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (Utils.kindPress == 1) {
				Utils.isSave = false;
				Intent intent = new Intent().setClass(MainActivity.this,
						AlbumActivity.class);
				MainActivity.this.startActivity(intent);
			} else if (Utils.kindPress == 2) {
				// Request code 6 is matched in onActivityResult; up to 100 selections are allowed,
				// but only the first returned path is used.
				MediaChooser.setSelectionLimit(100);
				Intent intent = new Intent(MainActivity.this,
						HomeFragmentActivity.class);
				startActivityForResult(intent, 6);
			} else if (Utils.kindPress == 3) {
				Intent intent = new Intent().setClass(MainActivity.this,
						VideoRecoderActivity.class);
				MainActivity.this.startActivity(intent);
			} else if (Utils.kindPress == 4) {
				Intent intent = new Intent().setClass(MainActivity.this,
						AboutActivity.class);
				MainActivity.this.startActivity(intent);
			}
		}
	}

	/**
	 * Creates the interstitial and, as soon as it loads, shows it through displayInterstitial;
	 * load failures and any setup exception are ignored.
	 */
	public void initAds() {
		try {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Create ad listener.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					displayInterstitial();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
			});

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);
		} catch (Exception e) {
		}
	}

	public void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Holds the "isAppInstalled" preference read in onCreate, where it decides whether to add the
	 * shortcut.
	 */
	private boolean isAppInstalled = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 6) {
				// The chooser returns paths in the "list" extra; the first becomes
				// Utils.mOriginalVideoPath before ConvertVideo starts.
				Utils.mOriginalVideoPath = data.getStringArrayListExtra("list")
						.get(0);
				Intent intentConvert = new Intent().setClass(MainActivity.this,
						ConvertVideo.class);
				MainActivity.this.startActivity(intentConvert);
			}
		}
	}

	/**
	 * Broadcasts the launcher INSTALL_SHORTCUT action carrying a MAIN intent back to this
	 * activity, the app name and the launcher icon; onCreate calls it only on first launch.
	 */
	private void addShortcutIcon() {
		Intent shortcutIntent = new Intent(getApplicationContext(),
				MainActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getResources().getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
						.fromContext(getApplicationContext(), R.drawable.ic_launcher));

		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}
}
