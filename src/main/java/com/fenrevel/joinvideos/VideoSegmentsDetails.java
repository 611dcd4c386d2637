package com.fenrevel.joinvideos;

/**
 * One trimmed segment: the clip, its range in milliseconds, its output type (0 fit, 1 crop sides,
 * 2 stretch), the background colour and swatch id used in fit mode, and whether the clip has sound.
 */
public class VideoSegmentsDetails {

	private String segmentName;
	private String videoPath;
	private long startTime;
	private long endTime;
	private int outputType;
	private String bgColor;
	private boolean audioFlag;
	private int colorBtnId;

	public VideoSegmentsDetails(String segmentName, String videoPath, long startTime, long endTime,
			int outputType, String bgColor, boolean audioFlag, int colorBtnId) {
		this.segmentName = segmentName;
		this.videoPath = videoPath;
		this.startTime = startTime;
		this.endTime = endTime;
		this.outputType = outputType;
		this.bgColor = bgColor;
		this.audioFlag = audioFlag;
		this.colorBtnId = colorBtnId;
	}

	public String getSegmentName() {
		return segmentName;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getOutputType() {
		return outputType;
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public boolean getAudioFlag() {
		return audioFlag;
	}

	public int getColorBtnId() {
		return colorBtnId;
	}

	public void setColorBtnId(int colorBtnId) {
		this.colorBtnId = colorBtnId;
	}
}
