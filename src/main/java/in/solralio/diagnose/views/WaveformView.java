package in.solralio.diagnose.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the latest buffer of 16-bit audio samples as a line across the view, silence being the
 * middle.
 */
public class WaveformView extends View {

    private short[] mSamples;
    private Path mPath = new Path();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF1E88E5);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * Safe to call from the recording thread: it keeps a copy, because the caller refills its
     * buffer, and asks for a redraw on the main thread.
     */
    public void updateAudioData(short[] buffer) {
        short[] samples = buffer.clone();
        synchronized (this) {
            mSamples = samples;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        short[] samples;
        synchronized (this) {
            samples = mSamples;
        }
        float middle = getHeight() / 2f;
        mPath.reset();
        mPath.moveTo(0, middle);
        if (samples != null && samples.length > 1) {
            float step = getWidth() / (float) (samples.length - 1);
            for (int i = 0; i < samples.length; i++) {
                mPath.lineTo(i * step, middle - samples[i] / 32768f * middle);
            }
        } else {
            mPath.lineTo(getWidth(), middle);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
