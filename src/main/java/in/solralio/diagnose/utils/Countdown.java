/*
 * A single Runnable posted to the main looper does the counting: each run lowers the count,
 * redraws the label and reposts itself until zero, then clears the running flag and calls the
 * optional listener. start and pause only post or remove that Runnable, and the flag keeps it from
 * being queued twice.
 */
package in.solralio.diagnose.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

/**
 * Counts down on the main thread in steps of one second, showing the time left as "m:ss" in the
 * given TextView. pause keeps the time left, so start resumes from it.
 */
public class Countdown {

    private Handler mHandler;
    private TextView mTextView;
    private long mSecondsLeft;
    private boolean mIsRunning;
    private OnTimerFinished mOnTimerFinished;

    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The first tick fires one second after start, so the full time stays shown until
            // then; 1 minute 5 seconds shows 1:05, then 1:04 a second later.
            mSecondsLeft--;
            showTime();
            if (mSecondsLeft > 0) {
                mHandler.postDelayed(this, 1000);
            } else {
                mIsRunning = false;
                if (mOnTimerFinished != null) {
                    mOnTimerFinished.onTimerFinished();
                }
            }
        }
    };

    public Countdown(Context context, TextView textView, int minutes, int seconds) {
        mHandler = new Handler(context.getMainLooper());
        mTextView = textView;
        mSecondsLeft = minutes * 60L + seconds;
        showTime();
    }

    private void showTime() {
        mTextView.setText(UtilFunctions.makeTimeString(mSecondsLeft));
    }

    public void start() {
        // Without the flag a second start would queue a second tick, and the count would drop by
        // two each second; a count already at zero never starts.
        if (!mIsRunning && mSecondsLeft > 0) {
            mIsRunning = true;
            mHandler.postDelayed(mTick, 1000);
        }
    }

    public void pause() {
        mIsRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void setOnTimerFinished(OnTimerFinished onTimerFinished) {
        mOnTimerFinished = onTimerFinished;
    }

    public interface OnTimerFinished {
        void onTimerFinished();
    }
}
