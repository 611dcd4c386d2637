package com.fenrevel.joinvideos.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A TextureView that plays a file through its own MediaPlayer and lays the frame out by its
 * ScalableType.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private MediaPlayer mediaPlayer;
    private ScalableType scalableType = ScalableType.FIT_CENTER;

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** Sets the file to play, resetting a player that already had one. */
    public void setDataSource(String path) throws IOException {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnVideoSizeChangedListener(this);
        } else {
            mediaPlayer.reset();
        }
        mediaPlayer.setDataSource(path);
        if (isAvailable()) {
            mediaPlayer.setSurface(new Surface(getSurfaceTexture()));
        }
    }

    /** Prepares without waiting for the surface; the listener is told when the player is ready. */
    public void prepare(MediaPlayer.OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.prepareAsync();
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(listener);
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void setScalableType(ScalableType scalableType) {
        this.scalableType = scalableType;
        if (mediaPlayer != null) {
            scaleVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            scaleVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        scaleVideoSize(width, height);
    }

    /**
     * A TextureView first stretches the frame to the whole view; this matrix scales it back about
     * the centre. Example: a 1280x720 video in a 540x540 view under FIT_CENTER keeps the full width
     * and 540 * (720 / 1280) = 304 px of height.
     */
    private void scaleVideoSize(int videoWidth, int videoHeight) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float sx = 1f, sy = 1f;
        float widthRatio = viewWidth / videoWidth;
        float heightRatio = viewHeight / videoHeight;
        if (scalableType == ScalableType.FIT_CENTER) {
            float scale = Math.min(widthRatio, heightRatio);
            sx = videoWidth * scale / viewWidth;
            sy = videoHeight * scale / viewHeight;
        } else if (scalableType == ScalableType.CENTER_CROP) {
            float scale = Math.max(widthRatio, heightRatio);
            sx = videoWidth * scale / viewWidth;
            sy = videoHeight * scale / viewHeight;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }
}
