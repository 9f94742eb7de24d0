/*
 * Hosts the report fragment. When that fragment's Next fires, the tests it returns are merged into
 * the summary from the launching intent, keyed by test id, and the summary screen opens. Back
 * instead reopens the condition and age step with the summary unchanged.
 */
package in.solralio.diagnose.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.ui.CheckReportFragment;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Summary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckReportActivity extends BaseActivity implements CheckReportFragment.OnNextButtonClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHelpButtonVisibility(View.INVISIBLE);
        // Only the first creation adds the fragment; after recreation the fragment manager
        // restores it, so no second copy is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root, new CheckReportFragment(), "report_fragment").commit();
        }

    }


    @Override
    public void onHelpButtonClick() {
        showHelpFragment(R.id.root, "More_Info.html");
    }

    @Override
    public void onNextButtonClick(List<DiagnoseTest> tests) {
        // Keyed by testId, so if two tests share an id the later one in the list replaces the
        // earlier one.
        Map<Integer, DiagnoseTest> testMap = new HashMap<>();
        for (DiagnoseTest t : tests) {
            testMap.put(t.testId, t);
        }
        Summary summary = getIntent().getParcelableExtra("summary");
        summary.addTestList(testMap);
        Intent intentSummary = new Intent(getApplicationContext(), SummaryActivity.class);
        intentSummary.putExtra("summary", summary);
        startActivity(intentSummary);
        // Finishing removes this step, so Back from the summary does not land here.
        finish();
    }

    @Override
    protected void backPressed() {
        Summary summary = getIntent().getParcelableExtra("summary");
        Intent intent = new Intent(getApplicationContext(), ConditionAgeActivity.class);
        intent.putExtra("summary", summary);
        startActivity(intent);
    }
}
