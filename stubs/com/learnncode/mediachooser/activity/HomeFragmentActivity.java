// Stand-in (stubs/) for the media chooser library's picker: lists the video files in external
// storage's DCIM and Movies folders; a tap finishes with RESULT_OK and the picked path in the
// "list" extra. Back leaves with RESULT_CANCELED.
package com.learnncode.mediachooser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class HomeFragmentActivity extends Activity {
	private final ArrayList<String> videos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (String folder : new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES }) {
			collect(Environment.getExternalStoragePublicDirectory(folder));
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, videos));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> picked = new ArrayList<String>();
				picked.add(videos.get(position));
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("list", picked));
				finish();
			}
		});
		setContentView(list);
	}

	private void collect(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collect(file);
			} else if (file.getName().toLowerCase().matches(".*\\.(mp4|3gp|mkv|webm|mov|avi)")) {
				videos.add(file.getAbsolutePath());
			}
		}
	}
}
