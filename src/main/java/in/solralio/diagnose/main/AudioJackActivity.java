/*
 * Runs the audio jack step of a chained diagnosis. It hosts AudioJackFragment, which reports a
 * headset result, and turns that result into a DiagnoseTest. The test is appended to the Summary
 * parcel from the launching intent, and that Summary is forwarded to VibratorTestActivity before
 * this screen finishes. Back navigation returns to SpeakarDiagnoseActivity with the summary
 * unchanged.
 */
package in.solralio.diagnose.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.ui.AudioJackFragment;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Summary;

public class AudioJackActivity extends BaseActivity implements
		AudioJackFragment.OnHeadsetConnctedListener, DialogInterface.OnClickListener,
		View.OnClickListener{

	private static final String ALERT_TAG = "AudioJackActivity";

	/**
	 * Stays null until a headset result or a skip is recorded; onClick(View) relies on that null
	 * to decide between warning the user and moving on.
	 */
	private DiagnoseTest mDiagnoseTest;
	private Summary mSummary;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_jack);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	
		// On recreation the fragment manager restores the fragment itself, so adding it again here
		// would stack a second copy in the container.
		if(savedInstanceState == null){
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container,new AudioJackFragment()).commit();
		}
		View btnNext = findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
	}
	
	@Override
	public void onHelpButtonClick() {
		showHelpFragment(R.id.root,"Audio_Jack_Test.html");
	}

	/**
	 * Launch the next (Vibrator) activity
	 */
	private void launchNextActivity() {
		// The summary is read fresh from the intent, and this step's test is added to it before it
		// is passed on, so each step extends the list built by the earlier steps.
		mSummary = getIntent().getParcelableExtra("summary");
		mSummary.addTest(mDiagnoseTest);
		Intent intent = new Intent(getApplicationContext(),VibratorTestActivity.class);
		intent.putExtra("summary", mSummary);
		startActivity(intent);
		finish();
	}


	@Override
	protected void backPressed() {
		Intent intent = new Intent(getApplicationContext(),SpeakarDiagnoseActivity.class);
		// The cast picks the Parcelable overload of putExtra, because getParcelableExtra returns a
		// generic type.
		intent.putExtra("summary", (Parcelable) getIntent().getParcelableExtra("summary"));
		startActivity(intent);
		
	}

	
	@SuppressLint("NewApi")
	private void onTestComplete(boolean isSuccessfull){
		/*
		 * Create final diagnosis result for current test
		 */
		mDiagnoseTest = new DiagnoseTest();
		mDiagnoseTest.testId = ID_TEST_AUDIO_JACK;
		mDiagnoseTest.testUniqueName = "audio_jack";
		mDiagnoseTest.testName = "Audio Jack";
		mDiagnoseTest.testDescription = "Audio Jack";
		mDiagnoseTest.semiAutomatedResult = isSuccessfull;
		mDiagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TYPE_TYPE_OTHER;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		/*
		 * Positive button means the user skips this test
		 */
		if(which == DialogInterface.BUTTON_POSITIVE){
			// Skipping still records the test, with a failed result, instead of leaving it out of
			// the summary.
			onTestComplete(false);
			launchNextActivity();
		}
	}

	@Override
	public void onClick(View v) {
		if(mDiagnoseTest == null){
			showTestSkipWarnAlert(ALERT_TAG,R.string.title_skip_audio_jack_test,
					R.string.message_audio_jack_test,R.string.btn_skip,R.string.btn_cancel);
		}else{
			launchNextActivity();
		}
		
	}

	/**
	 * Any result from the fragment, success or not, ends the step at once without waiting for the
	 * next button.
	 */
	@Override
	public void onHeadsetConnected(boolean isSuccess) {
		onTestComplete(isSuccess);
		launchNextActivity();
	}

	

}
