/*
 * Polls two shared static flags on the main thread every 500 ms while the screen is in the
 * foreground. The refresh runnable re-posts itself as long as AppFlags.isVideoConversionProgress
 * is true, and the first poll that finds it false leaves the screen. Cancel only raises
 * AppFlags.isVideoDeleteConversionProgress and leaves the stopping to whatever reads that flag.
 * onResume starts the loop and onPause removes it.
 */
package com.fenrevel.joinvideos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevel.joinvideos.mycreations.ActivityMyCreations;

/**
 * Shows the export's progress from AppFlags.progressVal while AppFlags.isVideoConversionProgress
 * holds. When the export ends it opens My Creations and returns RESULT_OK; Cancel asks the service
 * to stop and delete its partial file, and returns RESULT_CANCELED.
 */
public class ActivityProgressShow extends Activity {

	private ProgressBar progressBar;
	private TextView txtProgress;
	private final Handler handler = new Handler();
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (AppFlags.isVideoConversionProgress) {
				progressBar.setProgress(AppFlags.progressVal);
				txtProgress.setText("Exporting Video... " + AppFlags.progressVal + "%");
				// The same Runnable instance is posted each time, so at most one poll is pending
				// and removeCallbacks in onPause can cancel it.
				handler.postDelayed(this, 500);
			} else {
				// If the flag is already false on the first poll after onResume, this runs at
				// once, so a screen resumed after the export ended goes straight on.
				startActivity(new Intent(ActivityProgressShow.this, ActivityMyCreations.class));
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress_show);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtProgress = (TextView) findViewById(R.id.txtProgress);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppFlags.isVideoDeleteConversionProgress = true;
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		// Removed before super.onPause so a pending poll cannot call startActivity or finish while
		// the screen is leaving the foreground.
		handler.removeCallbacks(refresh);
		super.onPause();
	}
}
