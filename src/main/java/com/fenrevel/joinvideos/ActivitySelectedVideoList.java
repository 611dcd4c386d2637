/*
 * Keeps the list of trimmed video segments that are later joined, and hands the final choice of
 * sound to a background service. On creation it clears the shared AppFlags.VIDEO_DETAILS_LIST and
 * at once opens the trimmer for the video path passed in the launch intent. Videos picked later
 * from the gallery must pass a duration check before they reach the trimmer. Each trimmer
 * RESULT_OK goes through handler, which rebuilds the adapter over the shared list. Finishing needs
 * at least two segments and opens an audio dialog; its OK button passes audioSource, musicPosition
 * and isOriginal to ServiceVideoProcessing. The static navigation field lets CustomAdapter reach
 * this instance to start the trimmer and to refresh the list.
 */
package com.fenrevel.joinvideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevel.joinvideos.audiogallery.ActivitySelectAudio;
import com.fenrevel.joinvideos.videogallery.ActivityVideoGallery;
import com.fenrevel.joinvideos.videotrimmer.myslider.ActivityTrimmerNew;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActivitySelectedVideoList extends Activity {

	/**
	 * CustomAdapter starts the trimmer for an edited row under this code too, so that its result
	 * refreshes the list.
	 */
	public static final int RESULT_TRIMMER_ACTIVITY = 2222;
	/**
	 * onActivityResult picks its branch by these codes: RESULT_LOAD_VIDEO for the video gallery
	 * and RESULT_LOAD_AUDIO for the audio picker.
	 */
	private static final int RESULT_LOAD_VIDEO = 1111, RESULT_LOAD_AUDIO = 3333;
	private AdView adView;
	/**
	 * Static and replaced by a new instance on every init and setListItems call, so any older
	 * reference goes stale after a refresh.
	 */
	public static CustomAdapter customAdapter;
	public static ListView mediaListView;
	Button btnAddMoreSeg,btnfinish,btnfinish2 ;
	RadioButton btnRadioMuteAudio,btnRadioSelectAudio;
	Dialog dialog;
	TextView musicInfo,musicSeekInfo;
	LinearLayout musicInfoLayout;
	public TextView mTextMusicName, mTextMusicPos;
	/**
	 * Set in onCreate. CustomAdapter and convertToDp reach the activity through it, so they need
	 * onCreate to have run first.
	 */
	public static ActivitySelectedVideoList navigation;

	private SharedPrefsClass setting;
	/**
	 * Mirrors the list size and is written to settings each time the list is rebuilt.
	 */
	int count = 0;
	Intent intent = null;
	private FrameLayout adContainerView;
	private String videoPath,audioSource;
	/**
	 * Start offset in milliseconds, taken from the audio picker's minTime extra and sent to the
	 * service as musicPosition.
	 */
	int musicPosition=0;
	public String pathAudio = "";
	/**
	 * True while the original sound is chosen. Sent as isOrignalSound, and reset to true on
	 * cancel, on a null path and on each dialog opening.
	 */
	boolean isOriginal=true;
	
	/**
	 * Any message rebuilds the list. The no-argument Handler binds to the looper of the thread
	 * that creates the activity, so setListItems runs on that thread even when CustomAdapter posts
	 * from its delete dialog.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			setListItems();

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_video);
	
		setting = SharedPrefsClass.getSettings(this);
		navigation = this;

		// The banner is loaded only when no purchase is recorded and a network is connected.
		if (!setting.getPurchaseFlag()) {
			if (AppFlags.isOnline(this)) {
				loadBanner();
			}
		}
		btnAddMoreSeg = (Button) findViewById(R.id.btnAddMore);

	
		btnAddMoreSeg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fifth segment is the limit: at size 4 the gallery still opens, and at size 5
				// only the toast shows.
				if (AppFlags.VIDEO_DETAILS_LIST.size() >= 5) {
					Toast.makeText(ActivitySelectedVideoList.this,
							"Maximum 5 videos added", Toast.LENGTH_LONG)
					.show();
				}
				else
				{
					Intent intent=new Intent(ActivitySelectedVideoList.this, ActivityVideoGallery.class); 
					intent.putExtra("adsFlag",false);
					startActivityForResult(intent, RESULT_LOAD_VIDEO);
				}
				
				
			}
		});
		
		btnfinish = (Button) findViewById(R.id.btnfinish);
		buttonEffect(btnfinish);

		// init runs before the clear, so the count it saves to settings is the size left in the
		// static list from an earlier use of this screen.
		init();
		AppFlags.VIDEO_DETAILS_LIST.clear();
		this.videoPath = getIntent().getStringExtra("videouripath");  

		Intent intent = new Intent(ActivitySelectedVideoList.this,
				ActivityTrimmerNew.class);
		intent.putExtra("videouripath", this.videoPath);
		intent.putExtra("editMode", false);
		// listIndex is the current list size, which is 0 here because the list was just cleared.
		intent.putExtra("listIndex", AppFlags.VIDEO_DETAILS_LIST.size());
		startActivityForResult(intent, RESULT_TRIMMER_ACTIVITY);

		// Writes the bundled blank audio file to the path from AppFlags.getAudioPath() each time
		// the screen is created.
		saveBlankAudio();
	}

	/**
	 * Copies the raw blankaudio resource to AppFlags.getAudioPath() in one buffer sized by
	 * available(). Returns true only after the write and close succeed; any IO error returns false
	 * with no message.
	 */
	public boolean saveBlankAudio() {
		InputStream fIn = getBaseContext().getResources().openRawResource(
				R.raw.blankaudio);
		int size = 0;

		try {
			// The whole resource is read with one read call into a buffer of the size available()
			// reports.
			size = fIn.available();
			byte[] buffer = new byte[size];
			fIn.read(buffer);
			fIn.close();

			FileOutputStream save;
			try {
				save = new FileOutputStream(
						AppFlags.getAudioPath());
				save.write(buffer);
				save.flush();
				save.close();
				return true;

			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}
		} catch (IOException e1) {

		}

		return false;
	}
	
	
	/**
	 * Looks up the list view, attaches a click listener that does nothing, saves the segment count
	 * and binds a new adapter over the shared list.
	 */
	private void init() {
		mediaListView = null;
		System.gc();
		mediaListView = (ListView) findViewById(R.id.PhoneAudioList);

		mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});

		count = AppFlags.VIDEO_DETAILS_LIST.size();
		setting.setVideoCount(count);

		customAdapter = null;
		System.gc();
		customAdapter = new CustomAdapter(ActivitySelectedVideoList.this,
				R.layout.adaptor_videolistitem, AppFlags.VIDEO_DETAILS_LIST);
		mediaListView.setAdapter(customAdapter);
		mediaListView.setFastScrollEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == RESULT_LOAD_VIDEO) {
			

			// The path comes from ActivityVideoGallery's static videoUri, not from the result
			// intent data.
			this.videoPath=ActivityVideoGallery.videoUri;
		
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try{
				retriever.setDataSource(videoPath);
				String time = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// A missing or non-numeric duration throws here. The catch below then shows the
				// "not supported" toast.
				long timeInmillisec = Long.parseLong(time);
				// Clips of 1500 ms or less are refused. For example, a 1200 ms clip opens
				// alertDialogGallery instead of the trimmer.
				if (timeInmillisec > 1500) {
				Intent intent = new Intent(ActivitySelectedVideoList.this,
						ActivityTrimmerNew.class);
				intent.putExtra("videouripath", videoPath);
				intent.putExtra("editMode", false);
				intent.putExtra("listIndex", AppFlags.VIDEO_DETAILS_LIST.size());
				startActivityForResult(intent, RESULT_TRIMMER_ACTIVITY);
				} else {
					alertDialogGallery();
				}
			} catch (Exception e) {
				Toast.makeText(ActivitySelectedVideoList.this,
						"Selected video not supported.", Toast.LENGTH_LONG)
						.show();
				// The return still runs the finally block, so the retriever is released on this
				// path too.
				return;
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {

				}
			}
		}

		if (requestCode == RESULT_TRIMMER_ACTIVITY
				&& resultCode == Activity.RESULT_OK) {
			// Posting a message rather than calling setListItems directly lets the rebuild run
			// from the handler's queue after this callback returns.
			handler.sendEmptyMessage(0);
		}
		// This branch uses views looked up in doneWithSelectAudio, so it is only reached after
		// that dialog has launched the audio picker. Exceptions are swallowed.
		if (requestCode == RESULT_LOAD_AUDIO) {
			try
			{
				// A cancelled pick drops any custom track and checks the original-sound radio
				// again.
				if (resultCode == Activity.RESULT_CANCELED) {

					this.audioSource = null;
					this.isOriginal=true;
					btnRadioMuteAudio.setChecked(true);
					musicInfoLayout.setVisibility(View.GONE);

				} else if (resultCode == Activity.RESULT_OK) {

					this.pathAudio = data.getStringExtra("path");
					if (this.pathAudio == null) {
						this.pathAudio = null;
						this.isOriginal = true;
						btnRadioMuteAudio.setChecked(true);
						musicInfoLayout.setVisibility(View.GONE);
						return;
					}

					File tempFile = new File(data.getStringExtra("path"));
					String songName = tempFile.getName();
					// Names over 25 characters keep the first 18 and the last 7 around "...". A
					// 30-character name becomes 28 characters: characters 0–17, then "...", then
					// characters 23–29.
					if (songName.length() > 25) {
						String sizeFirst = songName.substring(0, 18);
						String sizeLast = songName
								.substring(songName.length() - 7);
						songName = sizeFirst + "..." + sizeLast;
					}
					mTextMusicName.setText("Song Name=" + songName);
					// Defaults to 0 when the picker sent no start position.
					int minTime = data.getIntExtra("minTime",0);
					mTextMusicPos.setText("Start Position= "
							+ getTimeForTrackFormat(minTime, true));
					// The start-position text is filled in but kept hidden.
					mTextMusicPos.setVisibility(View.GONE);	
					this.audioSource=pathAudio;
					this.musicPosition=minTime;
					if (this.audioSource != null) {
						musicInfoLayout.setVisibility(View.VISIBLE);
					}

				}
			}
			catch(Exception e)
			{

			}

		}

	}

	/**
	 * Rebuilds with a fresh adapter over the same shared list, not notifyDataSetChanged. It then
	 * saves the new size as the video count.
	 */
	public void setListItems() {
		customAdapter = null;
		System.gc();
		customAdapter = new CustomAdapter(ActivitySelectedVideoList.this,
				R.layout.adaptor_videolistitem, AppFlags.VIDEO_DETAILS_LIST);
		mediaListView.setAdapter(customAdapter);
		mediaListView.setFastScrollEnabled(true);
		count = AppFlags.VIDEO_DETAILS_LIST.size();
		setting.setVideoCount(count);
	}

	/**
	 * Multiplies by the screen density and rounds half up. With density 2.75, a value of 10 gives
	 * 27.5 + 0.5, which is 28.
	 */
	public static int convertToDp(int value) {
		float scale = navigation.getResources().getDisplayMetrics().density;
		int result = (int) (value * scale + 0.5f);
		return result;
	}

	/**
	 * Darkens the background with a translucent black SRC_ATOP filter while pressed and clears it
	 * on release. Returning false leaves the touch unconsumed, so clicks still fire.
	 */
	private void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.getBackground().setColorFilter(0x4d000000,
							PorterDuff.Mode.SRC_ATOP);
					v.invalidate();
					break;
				case MotionEvent.ACTION_UP:
					v.getBackground().clearColorFilter();
					v.invalidate();
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Pausing and resuming the AdView follows the activity; adView stays null when no banner was
	 * loaded.
	 */
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		try {
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * The View parameter gives it the signature of a click handler. It simply closes the screen.
	 */
	public void actFinish(View view)
	{
		finish();
	}

	/**
	 * Joining needs at least two segments; otherwise only a toast shows.
	 */
	public void startAct(View v) {

		if (AppFlags.VIDEO_DETAILS_LIST.size()<2) {
			Toast.makeText(ActivitySelectedVideoList.this,
					"Select at least 2 Videos", Toast.LENGTH_LONG)
			.show();
		}


		else {
			
			doneWithSelectAudio();
		}
	}
	
	/**
	 * Shown when a picked clip is too short. "Yes" reopens the gallery under RESULT_LOAD_VIDEO, so
	 * the new pick goes through the duration check again; this launch sends no adsFlag extra.
	 */
	public void alertDialogGallery() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Info");
		builder.setMessage("Video should be more than 1 second.Try Again");
		builder.setCancelable(false);

		// add the buttons
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent=new Intent(ActivitySelectedVideoList.this, ActivityVideoGallery.class); 
				startActivityForResult(intent, RESULT_LOAD_VIDEO);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.setIcon(R.drawable.info);
		alert.show();

	}
	
	
	/**
	 * Builds a new full-screen dialog on each call and re-reads all its views into the fields. The
	 * RESULT_LOAD_AUDIO branch of onActivityResult relies on those fields.
	 */
	public void doneWithSelectAudio() {
		
		this.dialog = new Dialog(this);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = this.dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.dialog.setContentView(R.layout.audio_dialog);
		this.dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.setCancelable(true);
		this.dialog.show();
		// A custom track from an earlier opening is dropped, and the original sound, checked
		// below, is kept.
		this.audioSource = null;
		this.isOriginal = true;
		musicInfoLayout = (LinearLayout) this.dialog
				.findViewById(R.id.musicSeekLayout);
		musicInfo = (TextView) this.dialog
				.findViewById(R.id.musicName);
		musicSeekInfo = (TextView) this.dialog
				.findViewById(R.id.musicPos);
		btnRadioMuteAudio = (RadioButton) dialog
				.findViewById(R.id.radio_original);
		btnRadioSelectAudio = (RadioButton) dialog
				.findViewById(R.id.radio_custom);
		mTextMusicName = (TextView) this.dialog
				.findViewById(R.id.musicName);
		mTextMusicPos = (TextView) this.dialog
				.findViewById(R.id.musicPos);
		// Checked at the start to match isOriginal being reset to true just above.
		btnRadioMuteAudio.setChecked(true);

		btnRadioMuteAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivitySelectedVideoList.this.isOriginal=true;
				ActivitySelectedVideoList.this.audioSource = null;
				musicInfoLayout.setVisibility(View.GONE);

			}
		});

		btnRadioSelectAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isOriginal turns false before any track is chosen. A cancelled or empty pick
				// sets it back to true in onActivityResult.
				ActivitySelectedVideoList.this.isOriginal=false;

				// The info layout shows here only if a source was set since this dialog opened,
				// because the opening cleared audioSource.
				if (audioSource != null) {
					musicInfoLayout.setVisibility(View.VISIBLE);
				}
				try
				{


					Intent intent = new Intent(ActivitySelectedVideoList.this,
							ActivitySelectAudio.class);
					startActivityForResult(intent, RESULT_LOAD_AUDIO);
				}
				catch(Exception e)
				{

				}
			}
		});

		btnfinish2 = (Button) this.dialog.findViewById(R.id.btn_ok);
		btnfinish2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the service starts and the activity finishes.
				dialog.dismiss();
				generateCorrectVideoService();			
			}
		});
		
	}

	/**
	 * The extra key is spelled isOrignalSound, so the service has to read it under that same
	 * spelling. The global progress flag is set right after startService.
	 */
	private void generateCorrectVideoService() {
		this.intent = new Intent(this, ServiceVideoProcessing.class);
		this.intent.putExtra("audioUri",audioSource);
		this.intent.putExtra("musicPosition",musicPosition);
		this.intent.putExtra("isOrignalSound",isOriginal);
		startService(this.intent);
		AppFlags.isVideoConversionProgress=true;
		try{
			// On an empty list, get(0) throws and the catch swallows it. setResult and finish are
			// then skipped and the screen stays open, although the service has already started.
			AppFlags.strVidPath= AppFlags.VIDEO_DETAILS_LIST.get(0).getVideoPath();
			setResult(RESULT_OK);
			finish();
		}catch(Exception e)
		{

		}
	}
	
	/**
	 * Whole seconds only, with milliseconds dropped. For example, 125000 ms gives 125 s, which is
	 * 2 min 5 s: "02:05" with padding and "2:05" without. Minutes never wrap, so 65 minutes shows
	 * as "65:00".
	 */
	public static String getTimeForTrackFormat(int timeInMillis,
			boolean padMinutes) {
		int totalSecs = timeInMillis / 1000;
		int minutes = totalSecs / 60;
		int seconds = totalSecs % 60;
		String time = (padMinutes && minutes < 10) ? "0" + minutes : "" + minutes;
		time += ":";
		time += (seconds < 10) ? "0" + seconds : "" + seconds;
		return time;
	}

	
	/**
	 * The AdView is created in code and put into a cleared container. The network is checked again
	 * before the request is sent.
	 */
	private void loadBanner() {
		adContainerView = findViewById(R.id.ad_banner_container);

		adView = new AdView(this);
		adView.setAdUnitId(getResources().getString(R.string.adMobId));
		adView.setAdSize(getAdSize());
		adContainerView.removeAllViews();
		adContainerView.addView(adView);
	if (AppFlags.isOnline(this)) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
	}
	}

	public AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();

		float widthPixels = outMetrics.widthPixels;
		// From Android R onward, the width comes from the current window bounds rather than from
		// the display metrics.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			widthPixels = getWindowManager().getCurrentWindowMetrics().getBounds().width();
		}
		float density = outMetrics.density;

		// Converts pixels to dp. For example, 1080 px at density 2.625 gives an ad width of 411.
		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}


}
