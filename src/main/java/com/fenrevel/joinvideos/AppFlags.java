/*
 * Holds process-wide static state shared between screens. This covers the segment list that
 * ActivitySelectedVideoList and CustomAdapter both read and change, progress flags and path
 * strings. It also holds helpers for the network check, size and time formatting, and the path of
 * the blank audio file.
 */
package com.fenrevel.joinvideos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AppFlags {




	public static boolean activity=true;
	public static int ActivityVideoGallery_Interstitial = 0;
	public static int ActivitySelectAudio_Interstitial = 0;
	public static int ActivityMyCreations_Interstitial = 0;
	public static long maxlimit=3600000;//1hour

	/**
	 * The one list behind the segment screen. ActivitySelectedVideoList clears it on creation, and
	 * CustomAdapter removes entries from it by index.
	 */
	public static ArrayList<VideoSegmentsDetails> VIDEO_DETAILS_LIST = new ArrayList<VideoSegmentsDetails>();
	public static String strVidPath="";
	public static String strname="";
	
	public static int vidProcess=0;
	public static int progressVal=0;
	/**
	 * Set true by ActivitySelectedVideoList when it starts ServiceVideoProcessing.
	 */
	public static boolean isVideoConversionProgress=false;
	public static boolean isVideoDeleteConversionProgress=false;
	

	public AppFlags() {


	}

	// true when there is an active, connected network

	public static boolean isOnline(Context c) {

		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses 1024-based steps with two decimals. For example, 1536 gives "1.50 KB". Exactly 1024,
	 * 1024² and 1024³ give the plain forms "1 KB", "1 MB" and "1 GB". It is an instance method, so
	 * it needs an AppFlags object.
	 */
	public String setBytes(long bytes) {

		double i = 1024;
		DecimalFormat format = new DecimalFormat("0.00");

		String num = null;

		if (bytes < i) {
			num = bytes + " Byte";

		} else if ((bytes >= i) && (bytes < (i * i))) {
			double n = bytes / (i);
			if (bytes == 1024) {
				num = "1 KB";
			} else
				num = format.format((float) n) + " KB";

		} else if ((bytes >= (i*i)) && (bytes < (i * i * i))) {
			double n = bytes / (i * i);
			if (bytes == (1024 * 1024)) {
				num = "1 MB";
			} else
				num = format.format((float) n) + " MB";

		} else if ((bytes >= (i * i * i))) {
			double n = bytes / (i * i * i);
			if (bytes == (1024 * 1024 * 1024)) {
				num = "1 GB";
			} else
				num = format.format((float) n) + " GB";
		}

		return num;
	}
	
	
	/**
	 * Same output as the copy in ActivitySelectedVideoList. For example, 61000 ms gives "01:01"
	 * when padded.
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
	 * Above Android Q, the folder goes under the public Music directory; otherwise it goes under
	 * the external storage root. The folder is created if missing. The file name is fixed, so each
	 * call to saveBlankAudio writes the same file.
	 */
	public static String getAudioPath() {
		File dir;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			String dirPath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
					.getAbsolutePath() + "/MergeAudFile";
			dir=new File(dirPath);

		}
		else {
			String dirPath=Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/MergeAudFile";
			dir=new File(dirPath);
		}

		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath()
				+ "/MuteAud.mp3";
	}

	

}
