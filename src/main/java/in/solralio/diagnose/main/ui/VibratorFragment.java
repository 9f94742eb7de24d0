/*
 * Runs a vibration check that waits for the user to say whether the phone vibrated. Tapping the
 * start button plays a fixed vibration pattern once and starts a shake animation on the image.
 * After 2600 ms a Handler runs the runnable, which stops the animation and shows a yes/no dialog
 * as a child fragment. The dialog sends the answer back through onUserRespose to the host
 * activity's VibratorTestDoneCallback. mIsVibrating blocks a second start while a run is pending,
 * and onPause removes the pending runnable and resets that flag.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import in.solralio.diagnose.R;

public class VibratorFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Durations in ms passed to Vibrator.vibrate, alternating off and on, starting with an off
     * delay of 0; they sum to 2500 ms, so the 2600 ms delay in onClick fires 100 ms after the
     * pattern ends.
     */
    private static final long[] PATTERN = {0, 100, 1000, 300, 200, 100, 500, 200, 100};
    private boolean mIsVibrating;
    private Vibrator mVibrator;
    private Handler mHandler;
    /**
     * Posted through mHandler, so it runs on the thread that created that Handler in onClick.
     * Clearing mIsVibrating first lets a later tap start a new run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mIsVibrating = false;
            mVibrateAnim.cancel();
            VibratorConfirmFragment fragment = VibratorConfirmFragment.newInstance();
            fragment.show(getChildFragmentManager(), "VibratorConfirmFragment");
        }
    };
    private ImageView mImgVibrate;
    private Animation mVibrateAnim;
    private VibratorTestDoneCallback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_vibrator_test, container, false);
        rootView.findViewById(R.id.btnStart).setOnClickListener(this);
        mImgVibrate = (ImageView) rootView.findViewById(R.id.imgVibrate);
        mVibrateAnim = AnimationUtils.loadAnimation(mActivity, R.anim.vibrate_anim);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtained here and used by onClick, so a click is handled only after this step has run.
        mVibrator = (Vibrator) mActivity.getSystemService(mActivity.VIBRATOR_SERVICE);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement VibratorTestDoneCallback; any other activity makes
            // attaching fail with a ClassCastException.
            mCallback = (VibratorTestDoneCallback) activity;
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
    public void onClick(View v) {
        if (!mIsVibrating) {
            // A repeat index of -1 plays the pattern once without looping.
            mVibrator.vibrate(PATTERN, -1);
            mIsVibrating = true;
            // A new Handler is created on each accepted click, and onPause removes the runnable
            // from the latest one.
            mHandler = new Handler();
            mHandler.postDelayed(runnable, 2600);
            mImgVibrate.startAnimation(mVibrateAnim);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // mHandler is still null if the fragment pauses before any click, so nothing is reset in
        // that case.
        if (mHandler != null && mVibrateAnim != null) {
            mHandler.removeCallbacks(runnable);
            mVibrateAnim.cancel();
            mIsVibrating = false;
        }
    }

    /**
     * Called from the dialog's button handler; mCallback is null once onDetach has run.
     */
    public void onUserRespose(boolean isSuccess) {
        mCallback.onVibratorTestDone(isSuccess);
    }


    public interface VibratorTestDoneCallback {
        void onVibratorTestDone(boolean isSuccess);
    }

    /**
     * Shown with getChildFragmentManager, so getParentFragment returns the VibratorFragment that
     * posted it.
     */
    public static class VibratorConfirmFragment extends DialogFragment implements DialogInterface.OnClickListener {
        public static VibratorConfirmFragment newInstance() {
            return new VibratorConfirmFragment();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_confirm_vibrator_working)
                    .setMessage(R.string.message_confirm_vibrator_working)
                    .setPositiveButton(R.string.btn_yes, this)
                    .setNegativeButton(R.string.btn_no, this)
                    .create();
            // Touching outside the dialog does not close it, so the user must pick a button to
            // give an answer.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((VibratorFragment) getParentFragment()).onUserRespose(which == AlertDialog.BUTTON_POSITIVE);
            dismiss();
        }
    }
}
