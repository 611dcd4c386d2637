/*
 * Checks that ScalableVideoView scales a 1280x720 video in a 540x540 view according to each
 * ScalableType. Each case sets the type, reports the video size through onVideoSizeChanged, and
 * then reads the x and y scale from the view's transform matrix.
 */
package com.fenrevel.joinvideos.scalablevideoview;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Matrix;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScalableVideoViewTest {

    /** The x and y scale that a 1280x720 video gets in a 540x540 view. */
    private static float[] scales(ScalableVideoView view, ScalableType type) {
        view.setScalableType(type);
        view.onVideoSizeChanged(null, 1280, 720);
        float[] values = new float[9];
        // Matrix values are the nine entries of a 3x3 matrix, and MSCALE_X and MSCALE_Y pick out
        // the two scale factors.
        view.getTransform(new Matrix()).getValues(values);
        return new float[] { values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y] };
    }

    @Test
    public void laysTheFrameOutByItsType() {
        ScalableVideoView view = new ScalableVideoView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        // Measuring and laying out give the view its 540x540 size, and the expected scales are
        // worked out against that size.
        view.layout(0, 0, 540, 540);

        // FIT_CENTER keeps 16:9, so the width fills 540 and the height shrinks by 720/1280 =
        // 0.5625 to about 304 px.
        assertArrayEquals(new float[] { 1f, 720f / 1280f }, scales(view, ScalableType.FIT_CENTER), 0.001f);
        // CENTER_CROP fills the height and widens x by 1280/720 ≈ 1.778, so the frame is 960 px
        // wide and the sides are cropped.
        assertArrayEquals(new float[] { 1280f / 720f, 1f }, scales(view, ScalableType.CENTER_CROP), 0.001f);
        assertArrayEquals(new float[] { 1f, 1f }, scales(view, ScalableType.FIT_XY), 0.001f);
    }
}
