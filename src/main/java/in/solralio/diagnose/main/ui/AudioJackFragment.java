/*
 * Shows a headset-jack check screen and tells the host activity once a headset is plugged in. The
 * host is cast to OnHeadsetConnctedListener in onAttach, and that reference is dropped in
 * onDetach. A receiver for ACTION_HEADSET_PLUG is registered in onResume and unregistered in
 * onPause, so plug events are only seen while the fragment is resumed. When a plug event arrives
 * with state 1, the receiver shows a check mark and then calls the host after a delay; state 0 and
 * any other value are only logged.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import in.solralio.diagnose.R;

public class AudioJackFragment extends BaseFragment {

    private static final String TAG = "AudioJackFragment";

    /**
     * Set from the host in onAttach. It is cleared in onDetach and again after the first success
     * report, so later plug events do not report a second time.
     */
    private OnHeadsetConnctedListener mCallback;

    /**
     * A new instance is made on each onResume, and onPause unregisters the instance from the
     * matching resume.
     */
    private HeadsetIntentReceiver myReceiver;

    public AudioJackFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_jack, container, false);
    }

    // Container Activity must implement this interface
    public interface OnHeadsetConnctedListener {
        public void onHeadsetConnected(boolean isSuccess);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the host does not implement the interface, the cast throws and the exception is
            // rethrown with the host's toString, so the message names the activity.
            mCallback = (OnHeadsetConnctedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onResume() {
        // Registration is paired with the unregister in onPause, so one receiver is live per
        // resumed span.
        myReceiver = new HeadsetIntentReceiver();
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // mActivity comes from BaseFragment.onCreate, which runs before onResume.
        mActivity.registerReceiver(myReceiver, receiverFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        mActivity.unregisterReceiver(myReceiver);
        super.onPause();
    }

    private class HeadsetIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // For this broadcast, 0 means unplugged and 1 means plugged; -1 is returned when
                // the extra is missing, and it falls through to the default branch.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Log.d(TAG, "Headset is unplugged");
                        break;
                    case 1:
                        Log.d(TAG, "Headset is plugged");
                        // The check image is looked up in the fragment's inflated layout on each
                        // plug event.
                        final ImageView imageView = (ImageView) getView().findViewById(R.id.imgCheck);
                        imageView.setImageResource(R.drawable.ic_check);
                        // The host is notified 1700 ms after the check mark is shown, so the mark
                        // stays on screen for 1.7 s first. It is told once, and not after detaching.
                        imageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallback != null) {
                                    mCallback.onHeadsetConnected(true);
                                    mCallback = null;
                                    Toast.makeText(mActivity.getApplicationContext(), R.string.toast_test_complete, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 1700);
                        break;
                    default:
                        // This branch handles the -1 from a missing extra and any state other than
                        // 0 or 1.
                        Log.d(TAG, "I have no idea what the headset state is");
                }
            }
        }
    }
}
