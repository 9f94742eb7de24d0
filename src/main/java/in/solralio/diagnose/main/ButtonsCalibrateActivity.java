/*
 * Runs the volume key step. Each press of volume up or volume down sets a flag and puts a check on
 * two indicators. Once both keys have been seen, the flags are copied into two DiagnoseTest
 * objects and a toast is shown. The next button moves on only when both results are true;
 * otherwise it asks whether to skip. Skipping copies whatever flags are set. Both tests are then
 * appended to the Summary and forwarded to CameraDiagnoseActivity. Back returns to
 * DiagnosisActivity with the summary's overview.
 */
package in.solralio.diagnose.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import in.solralio.diagnose.R;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Summary;

public class ButtonsCalibrateActivity extends BaseActivity implements DialogInterface.OnClickListener,
						View.OnClickListener{

	private static final String ALERT_TAG = "alert_vol_skip";

	/**
	 * Diagnose test for key up
	 */
	private DiagnoseTest mVolupDiagnoseTest;
	/**
	 * Diagnose test for key down
	 */
	private DiagnoseTest mVolDownDiagnoseTest;

	private Summary mSummary;


	/**
	 * Set on the first press of each key and never cleared, so pressing a key again changes
	 * nothing.
	 */
	private boolean mIsVolUpPressed;
	private boolean mIsVolDownPressed;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buttons_calibrate);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View btnNext = findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		
		/*
		 * Initilaize the diagnose test objects here
		 */
		mVolupDiagnoseTest = new DiagnoseTest();
		mVolupDiagnoseTest.testId = ID_TEST_VOLUME_KEY_UP;
		mVolupDiagnoseTest.testUniqueName = "volume_key_up";
		mVolupDiagnoseTest.testName = "Volume Up";
		mVolupDiagnoseTest.testDescription = "Volume up keys test.";
		mVolupDiagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TEST_TYPE_BTN;

		mVolDownDiagnoseTest = new DiagnoseTest();
		mVolDownDiagnoseTest.testId = ID_TEST_VOLUME_KEY_DOWN;
		mVolDownDiagnoseTest.testUniqueName = "volume_key_down";
		mVolDownDiagnoseTest.testName= "Volume Down";
		mVolDownDiagnoseTest.testDescription = "Volume down keys test.";
		mVolDownDiagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TEST_TYPE_BTN;
		
	}
	
	@Override
	protected void backPressed() {
		Intent intent = new Intent(getApplicationContext(),DiagnosisActivity.class);
		final Summary summary = getIntent().getParcelableExtra("summary");
		// Passes only the overview, not the whole summary, to DiagnosisActivity.
		intent.putExtra("overview", summary.getOverview());
		startActivity(intent);

	}


	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void onVolumeKeysTestDone(boolean isTestSuccessfull){
		// Copies the flags whatever the argument is; the argument only controls the toast. A skip
		// after pressing only volume up records up as true and down as false.
		mVolupDiagnoseTest.semiAutomatedResult = mIsVolUpPressed;
		mVolDownDiagnoseTest.semiAutomatedResult = mIsVolDownPressed;
		if(isTestSuccessfull){
			Toast.makeText(getApplicationContext(), R.string.toast_test_complete, 
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mIsVolDownPressed = true;
			// Completion fires on whichever key is pressed second. Pressing up and then down
			// completes the test on the down press, and every later press of either key repeats
			// the completion and the toast.
			if(mIsVolUpPressed) onVolumeKeysTestDone(true);
			ImageView view = (ImageView) findViewById(R.id.indicator2);
			view.setImageResource(R.drawable.ic_check);
			view = (ImageView) findViewById(R.id.indicator4);
			view.setImageResource(R.drawable.ic_check);
			// Returning true consumes the key event, so it is not passed on for default handling.
			isHandled = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mIsVolUpPressed = true;
			if(mIsVolDownPressed) onVolumeKeysTestDone(true);
			ImageView view = (ImageView) findViewById(R.id.indicator1);
			view.setImageResource(R.drawable.ic_check);
			view = (ImageView) findViewById(R.id.indicator3);
			view.setImageResource(R.drawable.ic_check);
			isHandled = true;
		}else{
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	public void onHelpButtonClick() {
		showHelpFragment(R.id.root,"Volume_Test.html");
	}
	

	@Override
	public void onClick(DialogInterface dialog, int which) {
		/*
		 * Positive button means the user skips this test
		 */
		if(which == DialogInterface.BUTTON_POSITIVE){
			onVolumeKeysTestDone(false);
			launchNextActivity();
		}
	}
	
	private void launchNextActivity() {
		// Volume up is added before volume down, so the summary lists them in that order.
		mSummary = getIntent().getParcelableExtra("summary");
		mSummary.addTest(mVolupDiagnoseTest);
		mSummary.addTest(mVolDownDiagnoseTest);
		Intent intent = new Intent(getApplicationContext(),CameraDiagnoseActivity.class);
		intent.putExtra("summary", mSummary);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Checks the recorded results, not the press flags, so this path is reached only after
		// onVolumeKeysTestDone has run with both keys pressed.
		if(mVolupDiagnoseTest.semiAutomatedResult && 
				mVolDownDiagnoseTest.semiAutomatedResult){
			launchNextActivity();
		}else{
			showTestSkipWarnAlert(ALERT_TAG,R.string.title_skip_vol_test,
					R.string.message_skip_vol_test, R.string.btn_skip, R.string.btn_cancel);
		}
		
	}
	
	
}
