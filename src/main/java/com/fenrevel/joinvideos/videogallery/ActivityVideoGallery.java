package com.fenrevel.joinvideos.videogallery;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.fenrevel.joinvideos.ActivityMainLauncher;
import com.fenrevel.joinvideos.AppFlags;
import com.fenrevel.joinvideos.R;

/**
 * Lists the device's videos, newest first. A tap stores the clip's file path in videoUri and
 * returns RESULT_OK; back returns RESULT_CANCELED.
 */
public class ActivityVideoGallery extends Activity {

	/** The file path of the last picked clip; the callers read it after RESULT_OK. */
	public static String videoUri;
	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_gallery);

		// The launcher asks for the ad; the list screen's "add more" does not.
		if (getIntent().getBooleanExtra("adsFlag", false)
				&& AppFlags.ActivityVideoGallery_Interstitial == 0
				&& ActivityMainLauncher.interstitial != null) {
			ActivityMainLauncher.interstitial.show(this);
			AppFlags.ActivityVideoGallery_Interstitial++;
		}

		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME },
				null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
				new String[] { MediaStore.Video.Media.DISPLAY_NAME },
				new int[] { android.R.id.text1 }, 0);
		ListView videoList = (ListView) findViewById(R.id.videoList);
		videoList.setAdapter(adapter);
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				videoUri = ActivityMainLauncher.getRealPathFromURI(ActivityVideoGallery.this,
						ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (adapter.getCursor() != null) {
			adapter.getCursor().close();
		}
		super.onDestroy();
	}
}
