/*
 * Records the vibrator check as a DiagnoseTest and passes the growing Summary on to the dead pixel
 * screen. The result arrives in one of two ways: from VibratorFragment's callback, or as a failure
 * when the positive button is pressed on a dialog that uses this listener. In both paths
 * onTestComplete must build mDiagnoseTest before launchNextActivity appends it. Back leads to the
 * audio jack screen with the summary unchanged.
 */
package in.solralio.diagnose.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.ui.VibratorFragment;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Summary;

public class VibratorTestActivity extends BaseActivity implements DialogInterface.OnClickListener,
		android.view.View.OnClickListener, VibratorFragment.VibratorTestDoneCallback {
	private DiagnoseTest mDiagnoseTest;
	private Summary mSummary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vibrator_test);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new VibratorFragment()).commit();
		}
		View btnNext = findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onHelpButtonClick() {
		showHelpFragment(R.id.root, "Vibrator_Test.html");
	}

	private void launchNextActivity() {
		// The summary comes from the launching intent; mSummary is only set here, just before the
		// test is appended and forwarded to the next screen.
		mSummary = getIntent().getParcelableExtra("summary");
		mSummary.addTest(mDiagnoseTest);
		Intent intent = new Intent(getApplicationContext(), DeadPixelDetectActivity.class);
		intent.putExtra("summary", mSummary);
		startActivity(intent);
		finish();
	}

	@Override
	protected void backPressed() {
		Intent intent = new Intent(getApplicationContext(), AudioJackActivity.class);
		// The cast picks the Parcelable overload of putExtra for the generic result of
		// getParcelableExtra.
		intent.putExtra("summary", (Parcelable) getIntent().getParcelableExtra("summary"));
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	private void onTestComplete(boolean isSuccessfull) {
		mDiagnoseTest = new DiagnoseTest();
		mDiagnoseTest.testId = ID_TEST_VIBRATOR;
		mDiagnoseTest.testUniqueName = "vibrator";
		mDiagnoseTest.testName = "Vibrator";
		mDiagnoseTest.testDescription = "Vibrator";
		mDiagnoseTest.semiAutomatedResult = isSuccessfull;
		mDiagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TYPE_TYPE_OTHER;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button counts, and it records the test as failed; other buttons leave
		// this screen open.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			onTestComplete(false);
			launchNextActivity();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onVibratorTestDone(boolean isSuccess) {
		onTestComplete(isSuccess);
		launchNextActivity();
	}
}
