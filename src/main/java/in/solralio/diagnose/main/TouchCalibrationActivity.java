/*
 * Waits for the touch screen fragment to report its calibration test. After a half-second pause it
 * appends the result to the Summary carried in the intent and moves on to the condition and age
 * screen. Back goes to the proximity sensor screen instead.
 */
package in.solralio.diagnose.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.ui.TouchScreenFragment;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Summary;
import in.solralio.diagnose.utils.CommonConstants;

public class TouchCalibrationActivity extends FragmentActivity implements
		TouchScreenFragment.OnTouchCalibrationDoneListener, CommonConstants {

	private Handler mHandler;
	private Runnable mLaunchNextRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_calibration);
		mHandler = new Handler();
	}

	@Override
	public void onTouchCalibrationDone(final DiagnoseTest semiAutoDiagnoseTest) {
		// A failed test is only announced with a toast; the flow still moves on and records the
		// failure in the summary.
		if (!semiAutoDiagnoseTest.semiAutomatedResult)
			Toast.makeText(getApplicationContext(), R.string.toast_test_failed, Toast.LENGTH_SHORT).show();

		mLaunchNextRunnable = new Runnable() {

			@Override
			public void run() {
				Summary summary = getIntent().getParcelableExtra("summary");
				summary.addTest(semiAutoDiagnoseTest);
				Intent intent = new Intent(getApplicationContext(), ConditionAgeActivity.class);
				intent.putExtra("summary", summary);
				startActivity(intent);
				finish();
			}
		};
		// The runnable is kept in a field so that onDestroy can cancel it if this screen is
		// destroyed within the 500 ms.
		mHandler.postDelayed(mLaunchNextRunnable, 500);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Summary summary = getIntent().getParcelableExtra("summary");
		Intent intent = new Intent(getApplicationContext(), ProximitySensorActivity.class);
		intent.putExtra("summary", summary);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable stops an already destroyed activity from still starting
		// ConditionAgeActivity and calling finish.
		if(mHandler!=null)
			mHandler.removeCallbacks(mLaunchNextRunnable);

	}
}
