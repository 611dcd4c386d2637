/*
 * Rebuilds the list on every onResume from the folder returned by
 * ServiceVideoProcessing.getSaveFileDir. It keeps regular files ending in .mp4 and sorts them by
 * last-modified time. The videos list and the adapter's names are filled in the same order, so one
 * position indexes both. A tap turns the file at that position into a content URI through
 * FileProvider and hands it to an ACTION_VIEW activity with read permission granted.
 */
package com.fenrevel.joinvideos.mycreations;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fenrevel.joinvideos.ActivityMainLauncher;
import com.fenrevel.joinvideos.AppFlags;
import com.fenrevel.joinvideos.R;
import com.fenrevel.joinvideos.ServiceVideoProcessing;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the exported mp4 files, newest first, from the folder ServiceVideoProcessing writes them
 * to. A tap opens one in the device's video player.
 */
public class ActivityMyCreations extends Activity {

	private final List<File> videos = new ArrayList<File>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_creations);

		// Shown only while the static counter is 0; the increment stops later openings from
		// showing it again.
		if (AppFlags.ActivityMyCreations_Interstitial == 0 && ActivityMainLauncher.interstitial != null) {
			ActivityMainLauncher.interstitial.show(this);
			AppFlags.ActivityMyCreations_Interstitial++;
		}

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView creationsList = (ListView) findViewById(R.id.creationsList);
		creationsList.setAdapter(adapter);
		creationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The authority is the package name plus ".provider" and must match the declared
				// provider; getUriForFile throws if the file lies outside the paths that provider
				// shares.
				intent.setDataAndType(FileProvider.getUriForFile(ActivityMyCreations.this,
						getPackageName() + ".provider", videos.get(position)), "video/*");
				// Without this grant the receiving player could not read the content URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(ActivityMyCreations.this, "No video player found.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadVideos();
	}

	private void loadVideos() {
		videos.clear();
		// listFiles returns null if the folder is missing or unreadable, which leaves the list
		// empty.
		File[] files = ServiceVideoProcessing.getSaveFileDir().listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(".mp4");
			}
		});
		if (files != null) {
			videos.addAll(Arrays.asList(files));
		}
		Collections.sort(videos, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The arguments are reversed so larger timestamps sort first; Long.compare avoids
				// the overflow that subtracting two longs can cause.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		// Cleared and refilled after sorting so each adapter row lines up with videos at the same
		// position.
		adapter.clear();
		for (File video : videos) {
			adapter.add(video.getName());
		}
	}
}
