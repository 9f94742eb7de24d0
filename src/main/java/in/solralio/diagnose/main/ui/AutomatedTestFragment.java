/*
 * Runs four automated hardware checks (Bluetooth, battery, Wi-Fi, GPS) through
 * AutoDiagnoseManager, shows each one's status in a list with a progress bar, and hands the
 * results to the host activity. onCreate builds the test list; onViewCreated binds the views and
 * adapter and creates the manager; onResume starts a run and onPause stops it and resets the
 * count. onTestComplete posts each result to the main thread, where it updates the shared list
 * entry and the count. When all results are in, a failed GPS check on GPS hardware opens a dialog
 * that leads to location settings, and onActivityResult then finishes the report.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import in.solralio.diagnose.R;
import in.solralio.diagnose.diagnosetest.AutoDiagnoseManager;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.utils.CommonConstants;

import java.util.ArrayList;
import java.util.List;

public class AutomatedTestFragment extends BaseFragment implements AutoDiagnoseManager.OnTestResultListener, CommonConstants {

    private static final String TAG = "AutomatedTestFragment";

    private TextView mTxtProgress;

    private ProgressBar mProgressBar;

    private ListView mTestsListView;

    private AutoTestAdapter mTestAdapter;

    /**
     * The host activity, cast in onAttach and cleared in onDetach; it receives the final result
     * list.
     */
    private OnAutoTestDoneCallback mListener;

    /**
     * Must match the four entries added in onCreate. It sets the progress bar maximum and the
     * count at which results are reported.
     */
    private static final int TOTAL_TESTS = 4;

    /**
     * Used both when the dialog launches location settings and when it calls onActivityResult
     * directly.
     */
    private static final int REQUEST_ENABLE_GPS = 1000;

    /**
     * Counts results received since the last resume. onPause resets it to 0, so a new run counts
     * again from zero.
     */
    private int mTestsDone;

    private AutoDiagnoseManager mDiagnoseManager;

    /**
     * The adapter holds this same list, so updates to its entries appear after
     * notifyDataSetChanged, and this list is what the host receives.
     */
    private List<DiagnoseTest> mAutoDiagnoseTests;

    /**
     * Keeps onResume from starting the manager again while a run is already going; onPause clears
     * it.
     */
    private boolean mIsManagerRunning;

    /**
     * Set when the GPS result arrives and read once all tests are done and in onActivityResult.
     */
    private DiagnoseTest mGpsDiagnoseTest;

    /** Set once the user is back from location settings, so the GPS dialog is not shown again. */
    private boolean mGpsSettingsVisited;

    public AutomatedTestFragment() {
        // Required empty public constructor
    }

    public static AutomatedTestFragment newInstance() {
        AutomatedTestFragment fragment = new AutomatedTestFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of these additions is the order of the rows on screen.
        mAutoDiagnoseTests = new ArrayList<>();
        DiagnoseTest diagnoseTest;

        diagnoseTest = new DiagnoseTest();
        diagnoseTest.testImageId = R.drawable.ic_bluetooth;
        diagnoseTest.testId = ID_TEST_BLUETOOTH;
        diagnoseTest.testUniqueName = "bluetooth";
        diagnoseTest.testName = "Bluetooth";
        diagnoseTest.testDescription = "";
        mAutoDiagnoseTests.add(diagnoseTest);

        diagnoseTest = new DiagnoseTest();
        diagnoseTest.testImageId = R.drawable.ic_battery;
        diagnoseTest.testId = ID_TEST_BATTERY;
        diagnoseTest.testUniqueName = "battery";
        diagnoseTest.testName = "Battery";
        diagnoseTest.testDescription = "";
        mAutoDiagnoseTests.add(diagnoseTest);

        diagnoseTest = new DiagnoseTest();
        diagnoseTest.testImageId = R.drawable.ic_wifi;
        diagnoseTest.testId = ID_TEST_WIFI;
        diagnoseTest.testUniqueName = "wifi";
        diagnoseTest.testName = "Wi-Fi";
        diagnoseTest.testDescription = "";
        mAutoDiagnoseTests.add(diagnoseTest);

        diagnoseTest = new DiagnoseTest();
        diagnoseTest.testImageId = R.drawable.ic_gps;
        // ID_TEST_GPS is how onTestComplete picks out the GPS entry.
        diagnoseTest.testId = ID_TEST_GPS;
        diagnoseTest.testUniqueName = "gps";
        diagnoseTest.testName = "GPS";
        diagnoseTest.testDescription = "";
        mAutoDiagnoseTests.add(diagnoseTest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auto_test, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        mTxtProgress = (TextView) getView().findViewById(R.id.txtProgress);
        mProgressBar.setMax(TOTAL_TESTS);
        // With mTestsDone at 0, this shows "Running 0/4" and an empty bar.
        updateProgress();

        mTestsListView = (ListView) getView().findViewById(R.id.listAutomatedTests);
        mTestAdapter = new AutoTestAdapter(mActivity, mAutoDiagnoseTests);
        mTestsListView.setAdapter(mTestAdapter);

        // Created here, after the adapter; onResume and onPause use it, and the lifecycle runs
        // onViewCreated before them.
        mDiagnoseManager = new AutoDiagnoseManager(mActivity, this);
    }

    private void updateProgress() {
        // For example, after three results this reads "Running 3/4" and the bar stands at 3 of 4.
        mTxtProgress.setText("Running " + mTestsDone + "/" + TOTAL_TESTS);
        mProgressBar.setProgress(mTestsDone);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!mIsManagerRunning) {
            mDiagnoseManager.setTestCompleteListener(this);
            mDiagnoseManager.start();
            mDiagnoseManager.runAllTest();
            mIsManagerRunning = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Together with the reset count, this means a later resume runs all four tests again from
        // the start.
        mDiagnoseManager.stop();
        mTestsDone = 0;
        mIsManagerRunning = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (OnAutoTestDoneCallback) activity;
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
    public void onTestComplete(final DiagnoseTest testResult) {
        Log.v(TAG, testResult.testDescription + " test finished.");
        // Results may arrive on any thread. Posting to the main looper keeps the list, adapter and
        // count changes on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // The entry is found with DiagnoseTest.equals. If none matches, no fields are
                // copied, but the count still goes up.
                int position = mAutoDiagnoseTests.indexOf(testResult);
                if (position >= 0) {
                    DiagnoseTest diagnoseTest = mAutoDiagnoseTests.get(position);
                    // Copies the outcome into the entry the adapter shows and marks it as no
                    // longer running, which turns its row from RUNNING to SUCCESS or FAILED.
                    diagnoseTest.automatedResult = testResult.automatedResult;
                    diagnoseTest.isHardwareAvailable = testResult.isHardwareAvailable;
                    diagnoseTest.isTestRunning = false;
                    if (testResult.testId == ID_TEST_GPS) {
                        mGpsDiagnoseTest = diagnoseTest;
                    }
                }
                mTestAdapter.notifyDataSetChanged();
                mTestsDone++;
                updateProgress();

                // If GPS passed, results are reported at once. If it failed on a device with GPS
                // hardware, the user is asked to enable GPS, until they have been to settings once.
                // Otherwise GPS is reported as failed.
                if (mTestsDone == TOTAL_TESTS) {
                    if (mGpsDiagnoseTest.automatedResult) {
                        mListener.onAutoTestsDone(mTestAdapter.mDiagnoseTests);
                    } else {
                        // This checks that GPS hardware exists, not that it is switched on.
                        boolean hasGPS = mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
                        if (hasGPS && !mGpsSettingsVisited) {
                            GpsEnableFragment f = new GpsEnableFragment();
                            // The dialog is shown with the child fragment manager, so its
                            // getParentFragment returns this fragment.
                            f.show(getChildFragmentManager(), "GPSFragment");
                        } else {
                            mGpsDiagnoseTest.automatedResult = false;
                            mTestAdapter.notifyDataSetChanged();
                            mListener.onAutoTestsDone(mTestAdapter.mDiagnoseTests);
                        }
                    }
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE_GPS) {
            // This is set on every return from settings, whether or not GPS was turned on.
            mGpsSettingsVisited = true;
            final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // GPS is only marked as passed here if the provider is now enabled; the test is not
            // run again.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.v("GPS E ", "Gps enable by user");
                mGpsDiagnoseTest.automatedResult = true;
                mTestAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(mActivity, "Your GPS seems to be not working.Please continue other tests.", Toast.LENGTH_SHORT).show();
            }
            // The host gets the results in both branches, so the flow always ends here after
            // settings.
            mListener.onAutoTestsDone(mTestAdapter.mDiagnoseTests);

        }
    }

    /**
     * The adapter is static, so it holds no reference to the fragment. It reads the same list
     * object the fragment updates.
     */
    private static class AutoTestAdapter extends BaseAdapter {

        private List<DiagnoseTest> mDiagnoseTests;

        private LayoutInflater mInflater;

        private Context mContext;

        public AutoTestAdapter(Context context, List<DiagnoseTest> diagnoseTests) {
            mDiagnoseTests = diagnoseTests;
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            return mDiagnoseTests.size();
        }

        @Override
        public DiagnoseTest getItem(int position) {
            return mDiagnoseTests.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is passed in.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_autotest_adapter_item, parent, false);
            }

            TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTestTitle);
            TextView txtResult = (TextView) convertView.findViewById(R.id.txtResult);
            ImageView imageIcon = (ImageView) convertView.findViewById(R.id.imageTest);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

            DiagnoseTest diagnoseTest = getItem(position);
            imageIcon.setImageResource(diagnoseTest.testImageId);
            txtTitle.setText(diagnoseTest.testName);
            // Running takes precedence over the result. Any entry that is not running and not
            // successful shows FAILED.
            if (diagnoseTest.isTestRunning) {
                progressBar.setVisibility(View.VISIBLE);
                txtResult.setText("RUNNING");
                txtResult.setTextColor(mContext.getResources().getColor(R.color.light_blue_font_color));
            } else if (diagnoseTest.automatedResult) {
                progressBar.setVisibility(View.GONE);
                txtResult.setText("SUCCESS");
                txtResult.setTextColor(mContext.getResources().getColor(R.color.light_green_font_color));
            } else {
                progressBar.setVisibility(View.GONE);
                txtResult.setText("FAILED");
                txtResult.setTextColor(mContext.getResources().getColor(R.color.light_red_font_color));
            }

            return convertView;
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must press its one button. The class is public
     * and static so the framework can recreate it.
     */
    public static class GpsEnableFragment extends DialogFragment implements DialogInterface.OnClickListener {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // This blocks dismissal through the DialogFragment, and the builder's setCancelable
            // does the same for the AlertDialog itself.
            setCancelable(false);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_gps)
                    .setCancelable(false)
                    .setMessage(R.string.message_enable_gps)
                    .setPositiveButton(R.string.btn_gps, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Launching through the parent fragment routes the result to
                // AutomatedTestFragment.onActivityResult with REQUEST_ENABLE_GPS.
                getParentFragment().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_GPS);
            } else {
                // Turned on while the dialog was open: handled as a return from settings.
                getParentFragment().onActivityResult(REQUEST_ENABLE_GPS, Activity.RESULT_OK, null);
            }
        }
    }

    /**
     * The host must implement this interface; onAttach throws otherwise.
     */
    public interface OnAutoTestDoneCallback {
        public void onAutoTestsDone(List<DiagnoseTest> resultDiagnoseTests);
    }
}
