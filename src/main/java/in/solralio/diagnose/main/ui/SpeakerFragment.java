/*
 * Runs a speaker check: the media player plays a bundled clip at full music volume, a Play/Stop
 * label toggles playback, and a handler loop keeps the elapsed time and the seek bar in step with
 * the player between onResume and onPause. Dragging the seek bar seeks the player and shows the
 * dragged position until the drag ends. When the clip finishes, a yes/no dialog is added as a
 * child fragment. Its answer reaches the host activity through SpeakerTestDoneCallback, which
 * onAttach requires the activity to implement.
 */
package in.solralio.diagnose.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.utils.UtilFunctions;

public class SpeakerFragment extends BaseFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener {


    private static final String TAG = "SpeakerFragment";

    public SpeakerFragment() {
        // Required empty public constructor
    }

    public static SpeakerFragment newInstance() {
        SpeakerFragment fragment = new SpeakerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for any activity that does not implement SpeakerTestDoneCallback, so
            // the fragment cannot be attached to such an activity.
            mCallback = (SpeakerTestDoneCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a dialog answer arriving after detach finds no activity reference.
        mCallback = null;
    }

    private TextView mTxtPlay = null;
    private TextView mTxtCurTime = null;
    private TextView mTxtTotTime = null;
    private SeekBar mSeekBar = null;
    private MediaPlayer mMediaPlayer = null;


    private SpeakerTestDoneCallback mCallback = null;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // Raises the music stream to its maximum with no flags, so no volume UI is shown; the
        // player below is routed to that same stream.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0 );
        mMediaPlayer =  MediaPlayer.create(getActivity(), R.raw.audio);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // This fragment handles completion, which resets the play label and asks the user for the
        // result.
        mMediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_speaker, container, false);

        mTxtPlay = (TextView)view.findViewById(R.id.txtPlay);
        mTxtCurTime = (TextView)view.findViewById(R.id.txtCurTime);
        mTxtTotTime = (TextView)view.findViewById(R.id.txtTotTime);
        mSeekBar = (SeekBar)view.findViewById(R.id.seekBar1);


        // getDuration is in milliseconds; dividing by 1000 gives whole seconds, so a 62500 ms clip
        // is passed as 62.
        mTxtTotTime.setText(UtilFunctions.makeTimeString(mMediaPlayer.getDuration() / 1000));
        mSeekBar.setOnSeekBarChangeListener(this);
        mTxtPlay.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // mIsPlaying decides the toggle; onCompletion also clears it, so the next tap after the
        // clip ends starts playback again.
        if (mIsPlaying) {
            pausePlayback();
            mTxtPlay.setText("Play");
            mTxtPlay.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_play),null,null);
        } else {
            startPlayback();
            mTxtPlay.setText("Stop");
            mTxtPlay.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_pause),null,null);
        }
    }



    private boolean mIsPlaying = false;
    private void startPlayback() {
        mIsPlaying = true;
        mMediaPlayer.start();
    }

    private void pausePlayback() {
        mIsPlaying = false;
        mMediaPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the refresh loop shortly after the screen becomes visible; refreshNow then sets
        // each later delay.
        queueNextRefresh(10);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the loop while paused, so no refresh runs against a hidden view.
        mHandler.removeMessages(REFRESH);
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case REFRESH:
                    long next = refreshNow();
                    // Each refresh schedules the next one, so the loop continues until onPause
                    // removes the pending message.
                    queueNextRefresh(next);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The message code used only by this handler's refresh loop.
     */
    private static final int REFRESH = 220;

    private void queueNextRefresh(long delay) {
        Message msg = mHandler.obtainMessage(REFRESH);
        // Dropping any pending refresh first keeps at most one refresh queued, even when onResume
        // runs while one is still waiting.
        mHandler.removeMessages(REFRESH);
        mHandler.sendMessageDelayed(msg, delay);
    }

    private long refreshNow() {
        if(mMediaPlayer == null) {
            // After onDestroy releases the player, the loop still polls every half second without
            // touching it.
            return 500;
        }

        long pos = 0;
        long remaining = 1000;
        try {
            // A non-negative mPosOverride means the user is dragging, so the dragged position is
            // shown instead of the player's.
            if (mPosOverride < 0) {
                pos = getCurrentPosition();
            } else {
                pos = mPosOverride;
            }
            // Time left until the next whole second: at pos 2300 this gives 700 ms, so the counter
            // changes exactly on the second.
            remaining = 1000 - (pos % 1000);
            if ((pos >= 0) && (getAudioDuration() > 0)) {
                if (mIsPlaying) {
                    mTxtCurTime.setVisibility(View.VISIBLE);
                    mTxtCurTime.setText(UtilFunctions.makeTimeString(pos / 1000));
                } else {
                    // While paused, each tick flips the visibility, so the elapsed time blinks.
                    mTxtCurTime.setVisibility(mTxtCurTime.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
                // Progress is scaled to 0..1000: 15000 ms into a 60000 ms clip gives 250.
                mSeekBar.setProgress((int) (1000 * pos / getAudioDuration()));
            } else {
                mTxtCurTime.setText("--:--");
                mSeekBar.setProgress(1000);
            }
        } catch(ArithmeticException e){
            Log.v(TAG,"Arithmatic exception " +e.toString());
            // Any failure retries after half a second instead of stopping the loop.
            remaining = 500;
        } catch (Exception e) {
            Log.v(TAG,"Exception "+ e.toString());
            remaining = 500;
        }

        // calculate the number of milliseconds until the next full second, so
        // the counter can be updated at just the right time
        return remaining;
    }

    private long getAudioDuration() {
        long duration = 0;
        if (mMediaPlayer != null) {
            duration = mMediaPlayer.getDuration();
        }
        return duration;
    }

    private long getCurrentPosition () {
        long currentPosition = 0;
        if (mMediaPlayer != null) {
            currentPosition = mMediaPlayer.getCurrentPosition();
        }
        return currentPosition;
    }

    // position chosen on the seek bar, or -1 when the player's own position is shown
    private long mPosOverride = -1;
    // true while the user is dragging the seek bar
    private boolean mFromTouch = false;
    private long mLastSeekEventTime = 0;

    public void startTrackingTouch() {
        // Resetting the last event time means the first move of a new drag is never throttled.
        mLastSeekEventTime = 0;
        mFromTouch = true;
    }

    public void changeProgress(int progress, boolean fromuser) {
        if (fromuser) {
            long now = SystemClock.elapsedRealtime();
            // Seek requests from the user are throttled to at most one every 250 ms.
            if ((now - mLastSeekEventTime) > 250) {
                Log.e(TAG, "mPosOverride = " + mPosOverride);
                mLastSeekEventTime = now;
                // Reverses the 0..1000 scale: progress 250 of a 60000 ms clip gives 15000 ms, then
                // clamped to the clip's length.
                mPosOverride = (getAudioDuration() * progress) / 1000 ;
                try {
                    if (mPosOverride < 0) {
                        mPosOverride = 0;
                    }
                    if (mPosOverride > getAudioDuration()) {
                        mPosOverride = getAudioDuration();
                    }
                    Log.e(TAG,"progress...."+progress);
                    Log.e(TAG,"seeking to position--"+mPosOverride);
                    mMediaPlayer.seekTo((int)mPosOverride);
                } catch (Exception ex) {
                    Log.v(TAG, "Exception .." + ex.toString());
                }
                // Changes made without touch, such as key presses, update the display at once and
                // return to the player's position; during a drag the override stays until
                // stopTrackingTouch.
                if (!mFromTouch) {
                    refreshNow();
                    mPosOverride = -1;
                }
            }
        }
    }

    public void stopTrackingTouch() {
        // Ending the drag hands the display back to the player's own position.
        mPosOverride = -1;
        mFromTouch = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        changeProgress(progress,fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        startTrackingTouch();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        stopTrackingTouch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only here; refreshNow and the position getters check for null
        // afterwards.
        mMediaPlayer.release();
        mMediaPlayer =null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mIsPlaying = false;
        mTxtPlay.setText("Play");
        mTxtPlay.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_play),null,null);
        SpeakerConfirmFragment fragment = SpeakerConfirmFragment.newInstance();
        // Shown through the child manager so the dialog's getParentFragment returns this fragment.
        // The clip can end after the screen's state was saved, so state loss is allowed.
        getChildFragmentManager().beginTransaction().add(fragment, "SpeakerConfirmFragment").commitAllowingStateLoss();
    }

    public void onUserRespose(boolean isSpeakerWorking) {
        // Forwards the dialog's answer to the host activity, the final step of the test.
        mCallback.onSpeakerTestDone(isSpeakerWorking);
    }

    /**
     * Yes/no dialog asking whether the clip was heard; it reports through its parent fragment, so
     * it must be added with the child fragment manager.
     */
    public static class SpeakerConfirmFragment extends DialogFragment implements DialogInterface.OnClickListener {

        public static SpeakerConfirmFragment newInstance() {
            return new SpeakerConfirmFragment();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_confirm_speaker_working)
                    .setMessage(R.string.message_confirm_speaker_working)
                    .setPositiveButton(R.string.btn_yes,this)
                    .setNegativeButton(R.string.btn_no,this)
                    .create();
            // Touches outside the dialog do not dismiss it, so a tap cannot close it without a yes
            // or no.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((SpeakerFragment)getParentFragment()).onUserRespose(which == DialogInterface.BUTTON_POSITIVE);
            dismiss();
        }
    }

    /**
     * Implemented by the host activity to receive whether the speaker worked.
     */
    public interface SpeakerTestDoneCallback {
        void onSpeakerTestDone(boolean isSpeakerWorking);
    }
}
