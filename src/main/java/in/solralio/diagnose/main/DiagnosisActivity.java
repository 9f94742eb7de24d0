/*
 * Opens the diagnosis flow. It builds a new Summary from the Overview extra, setting the device id
 * from the Overview's unique device id, and hosts AutomatedTestFragment. When the fragment reports
 * its finished tests, they are stored in the Summary, a toast appears and the next button is
 * shown. Clicking the button hands the Summary to the button calibration screen.
 */
package in.solralio.diagnose.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.ui.AutomatedTestFragment;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Overview;
import in.solralio.diagnose.model.Summary;
import in.solralio.diagnose.utils.CommonConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiagnosisActivity extends BaseActivity implements AutomatedTestFragment.OnAutoTestDoneCallback, View.OnClickListener, CommonConstants {
	private Summary mSummary;
	private Overview mOverview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnosis);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setNextButtonVisibility(View.INVISIBLE);
		mSummary = new Summary();
		mOverview = getIntent().getParcelableExtra("overview");
		mSummary.setOverview(mOverview);
		mSummary.setDeviceId(mSummary.getOverview().getUniqueDeviceId());
		View btnNext = findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		// Only on first creation; after recreation the fragment manager restores the fragment, so
		// adding it again would stack a duplicate.
		if(savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, AutomatedTestFragment.newInstance()).commit();
		}
	}

	@Override
	protected void backPressed() {
			// When the Overview says the flow was launched from elsewhere, this screen simply
			// closes. Otherwise the welcome screen starts with the quote cached statically by
			// SplashActivity.
			if(mOverview.getLaunchFromOther() == TRUE){
                finish();
            }else {
                Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                intent.putExtra("latestQuote", (Parcelable) SplashActivity.mQuoteResult);
                startActivity(intent);
            }
	}

	@Override
	public void onAutoTestsDone(List<DiagnoseTest> tests) {
		// Keyed by testId, so if two tests share an id, the one later in the list wins.
		Map<Integer, DiagnoseTest> testMap = new HashMap<>();
		for(DiagnoseTest test : tests) {
			testMap.put(test.testId, test);
		}
		mSummary.addTestList(testMap);
		Toast.makeText(getApplicationContext(), R.string.toast_test_complete, Toast.LENGTH_SHORT).show();
		setNextButtonVisibility(View.VISIBLE);
	}

	/**
	 * finish removes this screen, so Back from the next step does not return here.
	 */
	@Override
	public void onClick(View v) {
		// start next activity
		Intent intent = new Intent(getApplicationContext(), ButtonsCalibrateActivity.class);
        intent.putExtra("summary", mSummary);
        startActivity(intent);
        finish();
	}

    @Override
    public void onHelpButtonClick() {
        showHelpFragment(R.id.root,"Automatic_Test.html");
    }
}
