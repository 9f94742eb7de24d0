/*
 * Runs the speaker step. It hosts SpeakerFragment in the root view, and when the fragment reports
 * its result, the record is built and the Summary moves straight on to the audio jack screen, with
 * no next button. The positive button of a dialog wired to this activity records a failure and
 * moves on the same way. Back returns to the microphone screen with the unchanged Summary.
 */
package in.solralio.diagnose.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.ui.SpeakerFragment;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Summary;

public class SpeakarDiagnoseActivity extends BaseActivity implements DialogInterface.OnClickListener, SpeakerFragment.SpeakerTestDoneCallback {
	private DiagnoseTest mDiagnoseTest;
	private Summary mSummary;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speaker_test);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		// Only on first creation, so recreation does not add a second fragment tagged "speaker".
		if(savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.root, SpeakerFragment.newInstance(), "speaker").commit();
		}
	}


    @Override
    public void onHelpButtonClick() {
        showHelpFragment(R.id.root,"Speaker_Test.html");
    }

    /**
     * Needs onTestComplete to have run first. The Summary from the intent gets the record and goes
     * to the audio jack screen, and this screen finishes.
     */
    private void launchNextActivity() {
		mSummary = getIntent().getParcelableExtra("summary");
		mSummary.addTest(mDiagnoseTest);
		Intent intent = new Intent(getApplicationContext(), AudioJackActivity.class);
		intent.putExtra("summary", mSummary);
        startActivity(intent);
        finish();
	}

	@Override
	protected void backPressed() {
            Intent intent = new Intent(getApplicationContext(), MicrophoneDiagnoseActivity.class);
            intent.putExtra("summary", (Parcelable) getIntent().getParcelableExtra("summary"));
            startActivity(intent);

	}
	
	private void onTestComplete(boolean isSuccessfull) {
		mDiagnoseTest = new DiagnoseTest();
		mDiagnoseTest.testId = ID_TEST_SPEAKER;
		mDiagnoseTest.testUniqueName = "speaker";
		mDiagnoseTest.testName = "Speaker";
		mDiagnoseTest.testDescription = "Speaker test";
		mDiagnoseTest.semiAutomatedResult = isSuccessfull;
		mDiagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TYPE_TYPE_OTHER;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button acts, storing a failed result before leaving.
		if(which == DialogInterface.BUTTON_POSITIVE) {
			onTestComplete(false);
			launchNextActivity();
		}
	}

	@Override
	public void onSpeakerTestDone(boolean success) {
		onTestComplete(success);
		launchNextActivity();
	}
}
