/*
 * Runs a timed touch-screen calibration test and reports it to the host activity as a
 * DiagnoseTest. Pressing Start hides the help text and starts a Countdown on the timer view. The
 * TouchCalibrationView reports success through onCalibrationDone, while running out of time opens
 * a retry dialog in the child fragment manager. Retrying resets the calibration view and presses
 * Start again; declining reports a failure. setResult builds the test record, hands it to the host
 * and stops the countdown so it no longer calls back.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.solralio.diagnose.R;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.utils.CommonConstants;
import in.solralio.diagnose.utils.Countdown;
import in.solralio.diagnose.views.TouchCalibrationView;

public class TouchScreenFragment extends BaseFragment implements TouchCalibrationView.OnCalibrationDoneListener, View.OnClickListener, Countdown.OnTimerFinished {

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnTouchCalibrationDoneListener mListener;
    private TouchCalibrationView mTouchCalibrationView;
    private View mBtnStart;
    private TextView mTxtTimerView;
    /**
     * A new one is created on each Start click. It is null until the first click.
     */
    private Countdown mCountdown;

    public static TouchScreenFragment newInstance() {
        TouchScreenFragment fragment = new TouchScreenFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TouchScreenFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_touch_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTouchCalibrationView = (TouchCalibrationView) view.findViewById(R.id.touchCalibrationView);
        mTouchCalibrationView.setOnCalibrationDoneListener(this);
        mBtnStart = view.findViewById(R.id.btnStart);
        mBtnStart.setOnClickListener(this);
        mTxtTimerView = (TextView) view.findViewById(R.id.txtTimerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnTouchCalibrationDoneListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running countdown and removes its listener, so onTimerFinished cannot add a
        // dialog after the fragment is destroyed.
        if (mCountdown != null && mCountdown.isRunning()) {
            mCountdown.pause();
            mCountdown.setOnTimerFinished(null);
        }
    }

    @Override
    public void onCalibrationDone() {
        Toast.makeText(mActivity.getApplicationContext(), "Touch calibration test is successfull.", Toast.LENGTH_SHORT).show();
        // A success from the calibration view also stops the countdown, inside setResult.
        setResult(true);
    }

    /**
     * The outcome is reported as semiAutomatedResult on test 118 "display_touch". The listener is
     * skipped when detached. mCountdown exists only after Start was clicked.
     */
    private void setResult(boolean isSuccess) {
        DiagnoseTest test = new DiagnoseTest();
        test.testId = CommonConstants.ID_DISPLAY_TOUCH;
        test.testUniqueName = "display_touch";
        test.testName = "Display touch";
        test.testDescription = "Touch Calibration test";
        test.semiAutomatedResult = isSuccess;

        if( mListener != null)
            mListener.onTouchCalibrationDone(test);
        if (mCountdown != null) {
            mCountdown.pause();
            mCountdown.setOnTimerFinished(null);
        }
    }

    @Override
    public void onClick(View v) {
        getView().findViewById(R.id.helpInsContainer).setVisibility(View.GONE);
        mTxtTimerView.setVisibility(View.VISIBLE);
        // The timer font is loaded from the app's assets on every click.
        mTxtTimerView.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "Seg12Modern.ttf"));
        // Each click builds a new Countdown. A retry reaches this line through performClick, after
        // onTimerFinished has already paused the previous one.
        mCountdown = new Countdown(mActivity, mTxtTimerView, 0, 40);
        mCountdown.setOnTimerFinished(this);
        mCountdown.start();
    }

    @Override
    public void onTimerFinished() {
        // Same teardown as setResult, done before the dialog appears so this timer calls back no
        // further.
        mCountdown.pause();
        mCountdown.setOnTimerFinished(null);

        // The dialog goes on the child fragment manager so that getParentFragment() in
        // RetryConfirmationFragment returns this fragment. Its cast depends on that. The time can
        // run out after the screen's state was saved, so state loss is allowed.
        RetryConfirmationFragment fragment = RetryConfirmationFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(fragment, "Retry").commitAllowingStateLoss();
    }

    /**
     * Called only from the retry dialog: true for the positive button, false for the negative one.
     */
    private void onUserRespose(boolean retry) {
        if( retry ){
            // restart touch calibration
            mTouchCalibrationView.resetCalibration();
            // performClick runs onClick again, so the retry gets a new countdown and the help text
            // stays hidden.
            mBtnStart.performClick();
        } else {
            setResult(false);
        }
    }

    /**
     * A yes/no dialog that cannot be cancelled, so the user must pick one of the two buttons. Both
     * buttons go to onClick, which passes the choice to the parent fragment and closes the dialog.
     */
    public static class RetryConfirmationFragment extends DialogFragment implements DialogInterface.OnClickListener{
        public static RetryConfirmationFragment newInstance(){
            return new RetryConfirmationFragment();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_confirm_touch_retry)
                    .setMessage(R.string.message_confirm_touch_retry)
                    .setPositiveButton(R.string.btn_yes, this)
                    .setCancelable(false)
                    .setNegativeButton(R.string.btn_no, this)
                    .create();
        }

        /**
         * Only the positive button counts as a retry. The negative one makes the parent report a
         * failed test.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            ((TouchScreenFragment)getParentFragment()).onUserRespose( which == DialogInterface.BUTTON_POSITIVE);
            dismiss();
        }
    }

    /**
     * Implemented by the host activity. It receives the display touch result, pass or fail, as a
     * DiagnoseTest with its semi-automated flag set.
     */
    public interface OnTouchCalibrationDoneListener {

        void onTouchCalibrationDone(DiagnoseTest test);

    }
}
