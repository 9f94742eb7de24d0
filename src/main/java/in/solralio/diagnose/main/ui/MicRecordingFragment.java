/*
 * Runs a microphone check. The record button starts a background thread that reads 16-bit mono PCM
 * at 44.1 kHz into a shared buffer, feeding a waveform view, a dB readout and an elapsed-time
 * label through posts to the UI thread. After about three seconds the thread stops itself, and the
 * result goes to the host activity's MicTestDoneCallback: a pass if the loudest level seen crosses
 * a threshold, a fail if the recorder could not start. State shared between the UI thread and the
 * recording thread lives in the fields mStartRecording, mRecordedTime, dbMaxVal and mAudioBuffer.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.solralio.diagnose.R;
import in.solralio.diagnose.utils.StorageUtils;
import in.solralio.diagnose.utils.UtilFunctions;
import in.solralio.diagnose.views.WaveformView;

import java.io.File;
import java.io.IOException;

public class MicRecordingFragment extends BaseFragment {

    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * In milliseconds, since it is compared against differences of System.currentTimeMillis().
     */
    private static final int RECORD_MAX_DURATION = 3000;


    /**
     * Sample rate in Hz, used both for the minimum buffer size and for the AudioRecord.
     */
    private static final int SAMPLING_RATE = 44100;

    /**
     * Non-null only when the cache file exists or was created; the click listener ignores taps
     * while it is null.
     */
    private String mFilePath = null;

    private TextView mRecordButton = null;
    private TextView mTxtDuration = null;
    private ImageView mImgMicrophone = null;

    /**
     * True while a recording is running; written by both the UI thread and the recording thread,
     * hence volatile.
     */
    private volatile boolean mStartRecording = false;

    /**
     * Elapsed recording time in ms, written by the recording thread about once a second and read
     * by onRecordingStopped on the UI thread.
     */
    private volatile long mRecordedTime = 0;

    private WaveformView mWaveformView;

    /**
     * One buffer reused for every read; the thread fills it while the waveform view and the dB
     * calculation read the same array.
     */
    private short[] mAudioBuffer;

    private TextView mDecibelView;

    private MicTestDoneCallback mCallback;

    private RecordingThread mRecordingThread;

    /**
     * In bytes, as returned by AudioRecord.getMinBufferSize.
     */
    private int mBufferSize;

    /**
     * Format string applied to the current dB value as a double.
     */
    private String mDecibelFormat;

    /**
     * Loudest level seen, in dB relative to full scale. It starts at -Infinity, only ever rises,
     * and is never reset between recordings.
     */
    private double dbMaxVal = Double.NEGATIVE_INFINITY;

    public interface MicTestDoneCallback {
        void onMicTestDone(boolean isTestPassed);
    }

    public static MicRecordingFragment newInstance() {
        MicRecordingFragment fragment = new MicRecordingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_microphone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        File cacheDir = StorageUtils.getCacheDirectory(mActivity, true);
        // A fixed file name in the cache directory, so repeated runs reuse the same file.
        File file = new File(cacheDir, "audiorecordtest.3gp");
        try {
            if(!file.exists()) {
                file.createNewFile();
            }
            mFilePath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // mFilePath stays null here, so the record button does nothing from then on.
            Toast.makeText(mActivity,"Unable to create audion file in sdcard.",Toast.LENGTH_LONG).show();
        }

        mRecordButton = (TextView) getView().findViewById(R.id.txtRecord);
        mTxtDuration = (TextView) getView().findViewById(R.id.txtRecordTime);
        mImgMicrophone = (ImageView) getView().findViewById(R.id.imgMicrophone);
        TextView txtDescription = (TextView) getView().findViewById(R.id.txtDescription);
        txtDescription.setText(getString(R.string.txt_voice_recorder));
        mRecordButton.setOnClickListener(clicker);

        mWaveformView = (WaveformView)getView().findViewById(R.id.waveform_view);
        mDecibelView = (TextView)getView().findViewById(R.id.decibel_view);

        // Bytes for 16-bit samples, so the short buffer gets half as many entries, e.g. 3584 bytes
        // gives 1792 samples.
        mBufferSize = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioBuffer = new short[mBufferSize / 2];

        // Gives the waveform view the same array the thread later fills, starting from all zeros.
        mWaveformView.updateAudioData(mAudioBuffer);

        mDecibelFormat = getResources().getString(R.string.decibel_format);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time when the activity lacks the callback.
            mCallback = (MicTestDoneCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, onRecordingStopped reports nothing.
        mCallback = null;
    }

    /**
     * Takes the current state, so false starts a recording and true stops it.
     */
    private void onRecord(boolean start){
        if (!start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * The flag is set before the thread starts, so the click handler right after sees the new
     * state.
     */
    private void startRecording() {
        mStartRecording = true;
        mRecordingThread = new RecordingThread();
        mRecordingThread.start();
        mImgMicrophone.setImageResource(R.drawable.ic_mirophone_red);
        mTxtDuration.setText("0:00");
    }

    /**
     * stopRunning only clears the loop flag; the thread is not joined, and it finishes its current
     * read and releases the recorder on its own.
     */
    private void stopRecording(){
        mStartRecording = false;
        if( mRecordingThread != null){
            mRecordingThread.stopRunning();
            mRecordingThread = null;
        }
        mImgMicrophone.setImageResource(R.drawable.ic_mirophone_blue);
        mTxtDuration.setText("0:00");

        onRecordingStopped(false);
    }

    /**
     * An error always reports a fail and resets the button; a normal stop reports only once the
     * recording has reached RECORD_MAX_DURATION.
     */
    private void onRecordingStopped(boolean isError) {
        if( mCallback != null){
            if( isError){
                mCallback.onMicTestDone(false);
                mRecordButton.setText("Start");
                mRecordButton.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_record), null, null);
                mStartRecording = false;
            } else {
                if (mRecordedTime >= RECORD_MAX_DURATION) {
                    // Passes when the loudest level seen is above -70 dB, so a dead or muted mic fails.
                    mCallback.onMicTestDone(dbMaxVal > -70);
                    // Clearing the callback makes each attach report at most one normal result.
                    mCallback = null;
                }
            }
        }
    }

    /**
     * Leaving the screen stops an active recording, which also reports if the duration was
     * reached.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mStartRecording){
            stopRecording();
        }
    }

    /**
     * Records on its own thread and posts every UI change through a view's post.
     */
    private class RecordingThread extends Thread {

        /**
         * Set when the thread stops itself on the time limit rather than through stopRunning.
         */
        boolean isMaxTimeReached;
        long startTime ;
        /**
         * Time of the last duration update; it advances only in steps of just over a second.
         */
        long lastTime;
        private boolean mShouldContinue = true;

        /**
         * Opens the mic, reads until stopped or past the time limit, then releases the recorder.
         */
        @Override
        public void run() {
            isMaxTimeReached = false;
            startTime = lastTime = System.currentTimeMillis();
            // Raises this thread to audio priority so reads keep up with the sample rate.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            AudioRecord record = null;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, mBufferSize);

                // startRecording throws IllegalStateException if the AudioRecord failed to
                // initialize, and that lands in the catch below.
                record.startRecording();
            } catch(Exception e){
                e.printStackTrace();
                if(record != null){
                    try{
                        record.release();
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
                // onError posts a UI reset and a failed result, and the thread ends without
                // entering the loop.
                onError();
                return;
            }
            while (shouldContinue()) {
                // lastTime moves in steps over 1000 ms, e.g. 1001, 2002, 3003; at 3003 the limit
                // is passed, and one more read and update run before the loop exits.
                if( (lastTime - startTime ) > RECORD_MAX_DURATION){
                    Log.v(LOG_TAG, "Recording time exceeds 3 secs " + (lastTime - startTime));
                    mShouldContinue = false;
                    isMaxTimeReached = true;
                }
                // Blocks until the whole buffer, mBufferSize/2 shorts, is filled.
                record.read(mAudioBuffer, 0, mBufferSize / 2);
                mWaveformView.updateAudioData(mAudioBuffer);
                updateDecibelLevel();
                updateRecordDuration();
            }

            // Reached on both the self-stop and the stopRunning path, so the recorder is always
            // released after the loop.
            record.stop();
            record.release();
            // Only the self-stop needs this; a stop by the user already reset the UI and reported
            // in stopRecording.
            if(isMaxTimeReached){
                // Reset the UI on the main thread and report the finished recording
                mImgMicrophone.post(new Runnable() {
                    @Override
                    public void run() {
                        mImgMicrophone.setImageResource(R.drawable.ic_mirophone_blue);
                        mTxtDuration.setText("0:00");
                        mRecordButton.setText("Start");
                        mRecordButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.ic_record), null, null);
                        mStartRecording = false;
                        onRecordingStopped(false);
                    }
                });
            }
        }

        /**
         * Called only from the recording thread, so the UI work is posted.
         */
        private void onError(){
            mShouldContinue = false;
            mImgMicrophone.post(new Runnable() {
                @Override
                public void run() {
                    mImgMicrophone.setImageResource(R.drawable.ic_mirophone_blue);
                    mTxtDuration.setText("0:00");
                    onRecordingStopped(true);
                }
            });
        }

        /**
         * The synchronized accessors let stopRunning from the UI thread be seen by the loop.
         */
        private synchronized boolean shouldContinue() {
            return mShouldContinue;
        }

        public synchronized void stopRunning() {
            mShouldContinue = false;
        }

        private void updateRecordDuration(){
            final long currentTime = System.currentTimeMillis();
            // Updates at most about once a second, and only while the fragment still counts the
            // recording as running.
            if( currentTime - lastTime > 1000 && mTxtDuration != null && mStartRecording ) {
                lastTime = currentTime;
                final long timeSpent = currentTime - startTime;
                // Published for onRecordingStopped, e.g. a 3003 ms run meets the 3000 ms limit.
                mRecordedTime = timeSpent;
                mTxtDuration.post(new Runnable() {
                    @Override
                    public void run() {
                        // makeTimeString receives whole seconds, e.g. 2002 ms becomes 2.
                        mTxtDuration.setText(UtilFunctions.makeTimeString(
                                timeSpent/1000));
                    }
                });
            }
        }

        /**
         * Computes the RMS of the buffer scaled to ±1 and converts it to dBFS. If every sample is
         * 16384, each scales to 0.5, the RMS is 0.5, and 20·log10(0.5) ≈ -6.0 dB. An all-zero
         * buffer gives -Infinity, which never raises the maximum.
         */
        private void updateDecibelLevel() {
            double sum = 0;
            for (short rawSample : mAudioBuffer) {
                double sample = rawSample / 32768.0;
                sum += sample * sample;
            }
            final double db = 20.0 * Math.log10(Math.sqrt(sum / mAudioBuffer.length));
            if( db > dbMaxVal){
                dbMaxVal = db;
            }
            mDecibelView.post(new Runnable() {
                @Override
                public void run() {
                    mDecibelView.setText(String.format(mDecibelFormat, db));
                }
            });
        }
    }

    /**
     * When a callback is still attached and the loudest level is above -70 dB, posts a UI reset and
     * a pass result.
     */
    private void stopOnValidRecording() {
        if (mCallback != null) {
            if( dbMaxVal > -70) {
                mImgMicrophone.post(new Runnable() {
                    @Override
                    public void run() {
                        mImgMicrophone.setImageResource(R.drawable.ic_mirophone_blue);
                        mTxtDuration.setText("0:00");
                        mRecordButton.setText("Start");
                        mRecordButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.ic_record), null, null);
                        mStartRecording = false;
                        mCallback.onMicTestDone(true);
                    }
                });
            }
        }
    }

    private View.OnClickListener clicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps while the recording file could not be set up.
            if (mFilePath != null) {
                onRecord(mStartRecording);
                // onRecord has just flipped mStartRecording, so this branch labels the button for
                // the next action.
                if (mStartRecording) {
                    mRecordButton.setText("Stop");
                    mRecordButton.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.ic_pause_record), null, null);
                } else {
                    mRecordButton.setText("Start");
                    mRecordButton.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.ic_record), null, null);
                }
            }
        }
    };
}
