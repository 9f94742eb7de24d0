/*
 * Hosts a fragment that collects the device's age and physical condition. Next requires both,
 * writes them into the overview of the summary taken from the launching intent, and opens the
 * check report with that summary, finishing this screen. Back reopens touch calibration with the
 * summary as it arrived.
 */
package in.solralio.diagnose.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.ui.ConditionAgeFragment;
import in.solralio.diagnose.model.Overview;
import in.solralio.diagnose.model.Summary;

public class ConditionAgeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_condition_age);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View btnNext = findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		// The fragment is added only on first creation; after recreation the fragment manager has
		// already restored it under the same tag that onClick looks up.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new ConditionAgeFragment(), "ConditionAgeFragment").commit();
		}
	}
	
	public void onHelpButtonClick() {
		showHelpFragment(R.id.root, "Device_ConditionAge.html");
	}

	@Override
	public void onClick(View v) {
		Summary summary = getIntent().getParcelableExtra("summary");
		ConditionAgeFragment f = (ConditionAgeFragment)getSupportFragmentManager().findFragmentByTag("ConditionAgeFragment");
		// Condition is checked first in the toast. With both missing, the user is asked for the
		// physical condition, and asked for the age only once the condition is set.
		if (f.getAge() == null || f.getCondition() == null) {
			Toast.makeText(getApplicationContext(), f.getCondition() == null ? R.string.toast_please_select_physical_condition : R.string.toast_please_select_device_age, Toast.LENGTH_SHORT).show();
			return;
		}
		Overview overview = summary.getOverview();
		overview.setAge(f.getAge());
		overview.setCondition(f.getCondition());
		Intent intentCheckReport = new Intent(getApplicationContext(), CheckReportActivity.class);
		intentCheckReport.putExtra("summary", summary);
		startActivity(intentCheckReport);
		finish();
	}

	@Override
	protected void backPressed() {
		Summary summary = getIntent().getParcelableExtra("summary");
		// Passes the summary unchanged, so an age or condition chosen here but not confirmed with
		// Next is not carried back.
		Intent intent = new Intent(getApplicationContext(), TouchCalibrationActivity.class);
		intent.putExtra("summary", summary);
		startActivity(intent);
	}

}
