package in.solralio.diagnose.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.solralio.diagnose.main.ui.ResetPhoneFragment;

/**
 * Hosts ResetPhoneFragment, which makes the app a device admin and then wipes the phone.
 */
public class FactoryResetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ResetPhoneFragment.newInstance(), "ResetPhoneFragment").commit();
        }
    }
}
