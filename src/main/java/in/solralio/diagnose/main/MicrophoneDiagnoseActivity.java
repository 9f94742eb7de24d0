/*
 * Runs the microphone step. It hosts MicRecordingFragment, and when the fragment reports its
 * outcome, a DiagnoseTest is built, the next button is shown and a pass or fail toast appears. The
 * next button adds the latest record to the Summary from the intent and moves on to the speaker
 * screen. The positive button of a dialog wired to this activity records a failure and moves on
 * the same way. Back returns to the camera screen with the unchanged Summary.
 */
package in.solralio.diagnose.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.ui.MicRecordingFragment;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Summary;

public class MicrophoneDiagnoseActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, MicRecordingFragment.MicTestDoneCallback {
	private DiagnoseTest mDiagnoseTest;
	private Summary mSummary;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microphone_test);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Only on first creation, so a recreated activity does not stack a second recording
		// fragment under the tag "mic".
		if(savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, MicRecordingFragment.newInstance(), "mic").commit();
		}
		View btnNext = findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
	}
	


    @Override
    public void onHelpButtonClick() {
        showHelpFragment(R.id.root,"Microphone.html");
    }

    /**
     * The Summary is read from the intent each time and gets whatever record onTestComplete last
     * built. It is then forwarded to the speaker screen, and this one finishes.
     */
    private void launchNextActivity() {
		mSummary = getIntent().getParcelableExtra("summary");
		mSummary.addTest(mDiagnoseTest);
		Intent intent = new Intent(getApplicationContext(), SpeakarDiagnoseActivity.class);
		intent.putExtra("summary", mSummary);
		startActivity(intent);
        finish();
	}

	@Override
	protected void backPressed() {
			Intent intent = new Intent(getApplicationContext(), CameraDiagnoseActivity.class);
			intent.putExtra("summary", (Parcelable) getIntent().getParcelableExtra("summary"));
			startActivity(intent);
	}
	
	@SuppressLint("NewApi")
	private void onTestComplete(boolean isSuccessfull) {
		mDiagnoseTest = new DiagnoseTest();
		mDiagnoseTest.testId = ID_TEST_MICROPHONE;
		mDiagnoseTest.testUniqueName = "microphone";
		mDiagnoseTest.testName = "Microphone";
		mDiagnoseTest.testDescription = "Microphone test";
		mDiagnoseTest.semiAutomatedResult = isSuccessfull;
		mDiagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TYPE_TYPE_OTHER;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button acts; it stores a failed result before leaving.
		if(which == DialogInterface.BUTTON_POSITIVE) {
			onTestComplete(false);
			launchNextActivity();
		}
	}

	@Override
	public void onClick(View v) {
		launchNextActivity();
	}
	
	@Override
	public void onMicTestDone(boolean isSuccess) {
		onTestComplete(isSuccess);
		findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
		Toast.makeText(getApplicationContext(), isSuccess ? R.string.toast_test_complete : R.string.toast_test_failed, Toast.LENGTH_SHORT).show();
	}

}
