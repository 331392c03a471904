/*
 * Lists the files of the save folder as a thumbnail grid and opens the player on a tap. The grid's
 * adapter reads the activity's shared files array, which onResume rebuilds and re-sorts every time
 * the screen comes back, so videos saved elsewhere show up on return. onCreate attaches the
 * adapter before any list exists, and getCount treats the still-null array as empty. A tap passes
 * the chosen path to the player through the static Utils.fileSave, not through the Intent.
 */
package com.brasaza.videoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * The videos saved in Utils.targetPath, newest first, each shown by its first frame. A tap plays
 * the video in ViewVideo.
 */
public class AlbumActivity extends Activity {

	/**
	 * Stays null from onCreate until the first onResume, and is then replaced whole, so a grid
	 * position always indexes the latest sorted list.
	 */
	private File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		GridView gvalbum = (GridView) findViewById(R.id.gvalbum);
		gvalbum.setAdapter(new AlbumAdapter());
		gvalbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The Intent below carries no extras, so this static field is the only way the
				// path reaches ViewVideo.
				Utils.fileSave = files[position].getAbsolutePath();
				startActivity(new Intent(AlbumActivity.this, ViewVideo.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing folder lists as empty.
		File[] list = new File(Utils.targetPath).listFiles();
		files = list == null ? new File[0] : list;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Arguments are compared as b then a, so the larger lastModified sorts first. For
				// times 1100 and 1000, the 1100 file lands at position 0. Long.compare avoids the
				// overflow a subtraction cast to int could cause.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		((BaseAdapter) ((GridView) findViewById(R.id.gvalbum)).getAdapter()).notifyDataSetChanged();
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards the case where the grid asks for a count before onResume has filled files.
			return files == null ? 0 : files.length;
		}

		@Override
		public Object getItem(int position) {
			return files[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused, so every call inflates a fresh cell and decodes its
			// frame again.
			View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem, parent, false);
			ImageView image = (ImageView) item.findViewById(R.id.image);
			// A file that can't be read shows no thumbnail.
			try {
				FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
				mmr.setDataSource(files[position].getAbsolutePath());
				// Asks for the frame nearest time zero; a null result leaves the image empty.
				image.setImageBitmap(mmr.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST));
			} catch (Exception e) {
			}
			return item;
		}
	}
}
