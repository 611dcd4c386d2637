/*
 * Binds each VideoSegmentsDetails to a list row with a Glide thumbnail, name, path, time range and
 * length, an output-type label, and edit and delete icons. The list passed in is the shared
 * AppFlags.VIDEO_DETAILS_LIST that ActivitySelectedVideoList gives it. Deleting removes from that
 * shared list directly and then posts to the activity's handler, which rebuilds the adapter.
 * Editing starts the trimmer through the activity's static navigation field, so the result returns
 * to that activity. Row positions travel to the click listeners through view tags.
 */
package com.fenrevel.joinvideos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrevel.joinvideos.videotrimmer.myslider.ActivityTrimmerNew;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<VideoSegmentsDetails>  {
	PopupWindow popupWindowCustom;
	ArrayList<VideoSegmentsDetails> listOfSegments;
	Context context;
	LayoutInflater inflater;
	
	String[] popUpContents;

	public CustomAdapter(Context c, int textViewResourceId,
			ArrayList<VideoSegmentsDetails> listOfSegments) {
		super(c, textViewResourceId, listOfSegments);
		this.listOfSegments = listOfSegments;
		this.context = c;
		inflater = LayoutInflater.from(this.context);
	}

	// View store ImageView, TextView as a package.
	private class ViewHolder {
		TextView textViewSegmentName;
		TextView textViewVideoPath;
		TextView textViewDuration;
		TextView textViewSqType;
		ImageView imgEdit;
		ImageView imgDelete;
		ImageView thumbnailImage;
	}

	
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled view that is not a LinearLayout is not trusted to carry a holder, so a new
		// row is inflated instead.
		if (convertView == null || !(convertView instanceof LinearLayout)) {
			
			convertView = inflater.inflate(R.layout.adaptor_videolistitem,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textViewSegmentName = (TextView) convertView
					.findViewById(R.id.videoName);
			viewHolder.textViewVideoPath = (TextView) convertView
					.findViewById(R.id.videoPath);
			viewHolder.textViewSqType = (TextView) convertView
					.findViewById(R.id.videoSqType);
		
			viewHolder.textViewDuration = (TextView) convertView
					.findViewById(R.id.videoDur);
			viewHolder.thumbnailImage = (ImageView) convertView
					.findViewById(R.id.imageView1);
			// Padding is given in raw pixels, not dp.
			viewHolder.thumbnailImage.setPadding(5, 5, 5, 5);
			viewHolder.imgEdit = (ImageView) convertView
					.findViewById(R.id.imgEdit);
			viewHolder.imgDelete = (ImageView) convertView
					.findViewById(R.id.imgDelete);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		VideoSegmentsDetails segment = listOfSegments.get(position);
	
		 // Start and end are cast to int milliseconds. For example, start 5000 and end 65000 show
		 // as "00:05 - 01:05 | 01:00".
		 viewHolder.textViewDuration.setText(getTimeForTrackFormat((int)segment.getStartTime(),true)
				+ " - "+getTimeForTrackFormat((int)segment.getEndTime(),true)+
				 " | "+getTimeForTrackFormat((int)(segment.getEndTime()-segment.getStartTime()),true));
		 
		 viewHolder.textViewSegmentName.setText(segment.getSegmentName());
		 viewHolder.textViewVideoPath.setText(segment.getVideoPath());
		Glide.with(context).load(segment.getVideoPath()).placeholder(R.drawable.video_default).error(R.drawable.video_default).into(viewHolder.thumbnailImage);
		 // Only types 0, 1 and 2 set a label. Any other value leaves whatever text a recycled row
		 // already had.
		 if(segment.getOutputType()==0)
		 {
			 viewHolder.textViewSqType.setText("Fit");
		 }
		 else if(segment.getOutputType()==1)
		 {
			 viewHolder.textViewSqType.setText("Crop Sides"); 
		 }
		 else if(segment.getOutputType()==2)
		 {
			 viewHolder.textViewSqType.setText("Stretch"); 
		 }
		
		// The edit tag is "path##position". The edit click splits on "##", which assumes the path
		// itself has no "##".
		viewHolder.imgEdit.setTag(segment.getVideoPath()+"##"+position);
		viewHolder.imgDelete.setTag(segment.getVideoPath());
		// The delete tag carries the row position as a string, which the delete click parses back
		// to an int.
		viewHolder.imgDelete.setTag(""+position);
		
		// Touch listeners are reattached on every bind, replacing the ones set on the recycled
		// view.
		buttonEffect(viewHolder.imgEdit);
		buttonEffect(viewHolder.imgDelete);

		viewHolder.imgEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{				
				// Finds the icon through its parent, so the edit icon and its tag must share that
				// direct parent.
				View vRow = (View) v.getParent();
				ImageView cEdit = (ImageView) vRow
						.findViewById(R.id.imgEdit);
				String itemDesc = cEdit.getTag().toString();
				String[] itemSet = itemDesc.split("##");
				String strPath=itemSet[0];
				int position = Integer.parseInt(itemSet[1]);
				
				Intent intent=new Intent(context, ActivityTrimmerNew.class); 
				intent.putExtra("videouripath", strPath);
				intent.putExtra("editMode", true);
				intent.putExtra("listIndex", position);
				
				// Under RESULT_TRIMMER_ACTIVITY, a RESULT_OK from the trimmer rebuilds the list.
				ActivitySelectedVideoList.navigation.startActivityForResult(intent,
						ActivitySelectedVideoList.RESULT_TRIMMER_ACTIVITY); 
			}
		});

		viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View vRow = (View) v.getParent();
				ImageView cDelete = (ImageView) vRow
						.findViewById(R.id.imgDelete);
				String itemDesc = cDelete.getTag().toString();
				int position = Integer
						.parseInt(itemDesc);
				
				alertForDelete(position);
			}
		});

		return convertView;
	}
	
	/**
	 * Besides clearing the dark filter on release, it also clears it on cancel and scroll.
	 * Returning false lets the click still fire.
	 */
	private void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.getBackground().setColorFilter(0x4d000000,
							PorterDuff.Mode.SRC_ATOP);
					v.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.getBackground().clearColorFilter();
					v.invalidate();
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					v.getBackground().clearColorFilter();
					v.invalidate();
					break;
				}
				case MotionEvent.ACTION_SCROLL: {
					v.getBackground().clearColorFilter();
					v.invalidate();
					break;
				}
				}
				return false;
			}
		});
	}
	
	/**
	 * Asks before removing. OK removes the entry at the given index from the shared list and posts
	 * to the activity's handler, which binds a new adapter.
	 */
	public void alertForDelete(final int position) {
	
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Delete");
		builder.setMessage("Do you want to delete this segment");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						AppFlags.VIDEO_DETAILS_LIST.remove(position);
						ActivitySelectedVideoList.navigation.handler.sendEmptyMessage(0);

					}

				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}

				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Same 1024-based formatting as AppFlags.setBytes. For example, 2621440 gives "2.50 MB".
	 */
	public String setBytes(long size) {

		double i = 1024;
		DecimalFormat format = new DecimalFormat("0.00");

		String num = null;

		if (size < i) {
			num = size + " Byte";

		} else if ((size >= i) && (size < (i * i))) {
			double n = size / (i);
			if (size == 1024) {
				num = "1 KB";
			} else
				num = format.format((float) n) + " KB";

		} else if ((size >= (i * i)) && (size < (i * i * i))) {
			double n = size / (i * i);
			if (size == (1024 * 1024)) {
				num = "1 MB";
			} else
				num = format.format((float) n) + " MB";

		} else if ((size >= (i * i * i))) {
			double n = size / (i * i * i);
			if (size == (1024 * 1024 * 1024)) {
				num = "1 GB";
			} else
				num = format.format((float) n) + " GB";
		}

		return num;
	}
	
	/**
	 * Whole seconds only. For example, 59999 ms gives "00:59" when padded.
	 */
	public  String getTimeForTrackFormat(int timeInMillis,
			boolean padMinutes)
	{
		int totalSecs = timeInMillis / 1000;
		int minutes = totalSecs / 60;
		int seconds = totalSecs % 60;
		String time = (padMinutes && minutes < 10) ? "0" + minutes : "" + minutes;
		time += ":";
		time += (seconds < 10) ? "0" + seconds : "" + seconds;
		return time;
	}
}
