package com.fenrevel.joinvideos.scalablevideoview;

/**
 * How ScalableVideoView lays the video frame out in the view.
 */
public enum ScalableType {
    /** Fills the view keeping the aspect ratio; the overflow is cut evenly. */
    CENTER_CROP,
    /** Shows the whole frame centred, keeping the aspect ratio. */
    FIT_CENTER,
    /** Stretches the frame to the view on both axes. */
    FIT_XY
}
