/*
 * Checks the proximity sensor. The listener is registered in onResume and removed in onPause, so
 * readings arrive only while the screen is visible. A reading below the sensor's maximum range
 * counts as a pass: it builds a success record, shows a toast and the done image, and reveals the
 * next button. Pressing next records a failure if no pass was seen, then forwards the Summary to
 * the touch calibration screen.
 */
package in.solralio.diagnose.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import in.solralio.diagnose.R;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Summary;

public class ProximitySensorActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {
	private View mBtnNext;
	private TextView mTxtMessage;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private DiagnoseTest mDiagnoseTest;
	private Summary mSummary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proximity_sensor);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setHelpButtonVisibility(View.INVISIBLE);
		mTxtMessage = (TextView) findViewById(R.id.msg);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		final AnimationDrawable animationDrawable = (AnimationDrawable) findViewById(R.id.imageProx).getBackground();
		animationDrawable.start();
		mBtnNext = findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(this);
		// Hidden until a near reading arrives.
		mBtnNext.setVisibility(View.GONE);
	}
	



	@Override
    protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Ignores empty events and events from sensors of any other type.
		if(event == null || event.values == null || event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
			return;
		}
		// a reading at maximum range means nothing is near the sensor
		for(float f : event.values) {
			if(f == mSensor.getMaximumRange()) return;
		}
		// For example, with a maximum range of 5, a reading of 0 reaches this point while a
		// reading of 5 returns above. Each later near reading repeats these steps and rebuilds the
		// same success record.
		mBtnNext.setVisibility(View.VISIBLE);
		Toast.makeText(getApplicationContext(), R.string.toast_test_complete, Toast.LENGTH_SHORT).show();
		onTestComplete(true);
		findViewById(R.id.imageProx).setVisibility(View.GONE);
		findViewById(R.id.proximityDone).setVisibility(View.VISIBLE);
		mTxtMessage.setText(R.string.txt_msg_prox_success);
	}

	private void launchNextActivity() {
		mSummary = getIntent().getParcelableExtra("summary");
		mSummary.addTest(mDiagnoseTest);
		Intent intent = new Intent(getApplicationContext(), TouchCalibrationActivity.class);
		intent.putExtra("summary", mSummary);
		startActivity(intent);
        finish();
	}

	/**
	 * Back opens the dead pixel screen with the intent's Summary, which lacks this step's record.
	 */
	@Override
	protected void backPressed() {
			Intent intent = new Intent(getApplicationContext(),DeadPixelDetectActivity.class);
			intent.putExtra("summary", (Parcelable) getIntent().getParcelableExtra("summary"));
			startActivity(intent);

	}

	@Override
	public void onHelpButtonClick() {
	}

	@SuppressLint("NewApi")
	private void onTestComplete(boolean isSuccessfull) {
		mDiagnoseTest = new DiagnoseTest();
		mDiagnoseTest.testId = ID_TEST_PROXIMITY;
		mDiagnoseTest.testUniqueName = "proximity";
		mDiagnoseTest.testName = "Proximity Sensor";
		mDiagnoseTest.testDescription = "Proximity Sensor";
		mDiagnoseTest.semiAutomatedResult = isSuccessfull;
		mDiagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TYPE_TYPE_OTHER;
	}

	@Override
	public void onClick(View v) {
		// Pressing next before any near reading stores a failed result, so the Summary always gets
		// a record from this step.
		if(mDiagnoseTest == null) {
			onTestComplete(false);
		}
		launchNextActivity();
	}
}
