/*
 * Queries MediaStore for external audio tracks sorted by title and binds that cursor to a list of
 * titles. A tap reads the row's path, title and duration, stores the path, sizes the seek bar to
 * the duration in milliseconds and reveals the picker panel. The seek bar's position, shown as
 * formatted time, becomes the start. Done reads selectedPath and the seek bar as they are at that
 * moment. The adapter holds the cursor for the screen's life, and onDestroy closes it.
 */
package com.fenrevel.joinvideos.audiogallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fenrevel.joinvideos.ActivityMainLauncher;
import com.fenrevel.joinvideos.AppFlags;
import com.fenrevel.joinvideos.R;

/**
 * Lists the device's audio tracks. The user picks one and a start position in it; Done returns
 * RESULT_OK with the track's file path as "path" and the start in milliseconds as "minTime". Back
 * returns RESULT_CANCELED.
 */
public class ActivitySelectAudio extends Activity {

	private SimpleCursorAdapter adapter;
	private String selectedPath;
	private LinearLayout audioPickLayout;
	private TextView txtAudioName, txtAudioStart;
	private SeekBar seekAudioStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_audio);

		// The ad shows only while the static counter is still 0; the increment after show keeps
		// later openings of this screen from showing it again. Nothing shows while the launcher's
		// interstitial is null.
		if (AppFlags.ActivitySelectAudio_Interstitial == 0 && ActivityMainLauncher.interstitial != null) {
			ActivityMainLauncher.interstitial.show(this);
			AppFlags.ActivitySelectAudio_Interstitial++;
		}

		audioPickLayout = (LinearLayout) findViewById(R.id.audioPickLayout);
		txtAudioName = (TextView) findViewById(R.id.audioName);
		txtAudioStart = (TextView) findViewById(R.id.audioStart);
		seekAudioStart = (SeekBar) findViewById(R.id.audioStartSeek);
		seekAudioStart.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// progress is in milliseconds because the bar's max is the track's DURATION.
				txtAudioStart.setText("Start Position= " + AppFlags.getTimeForTrackFormat(progress, true));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// _ID is in the projection because a cursor adapter needs an _id column; DATA supplies the
		// file path returned to the caller.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION },
				null, null, MediaStore.Audio.Media.TITLE);
		// Flag 0 registers no content observer, so the list is a snapshot taken in onCreate.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
				new String[] { MediaStore.Audio.Media.TITLE }, new int[] { android.R.id.text1 }, 0);
		ListView audioList = (ListView) findViewById(R.id.audioList);
		audioList.setAdapter(adapter);
		audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the adapter's shared cursor moved to that row, so the
				// reads below must happen before anything else moves it.
				Cursor track = (Cursor) parent.getItemAtPosition(position);
				selectedPath = track.getString(track.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				txtAudioName.setText(track.getString(track.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
				// The max is set before progress is reset to 0, so the new position is always in
				// range; picking another track discards the previous start.
				seekAudioStart.setMax(track.getInt(track.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
				seekAudioStart.setProgress(0);
				txtAudioStart.setText("Start Position= " + AppFlags.getTimeForTrackFormat(0, true));
				audioPickLayout.setVisibility(View.VISIBLE);
			}
		});

		Button btnDone = (Button) findViewById(R.id.btnAudioDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("path", selectedPath);
				// minTime is an int of milliseconds; if Done is pressed before any track was
				// tapped, path is null and minTime is 0.
				data.putExtra("minTime", seekAudioStart.getProgress());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The adapter owns the query cursor, so closing it here releases the query when the screen
		// goes away.
		if (adapter.getCursor() != null) {
			adapter.getCursor().close();
		}
		super.onDestroy();
	}
}
