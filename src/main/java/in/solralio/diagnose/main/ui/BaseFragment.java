/*
 * Base fragment that stores its host activity in mActivity during onCreate and offers gotoHome,
 * which returns to WelcomeActivity and finishes the current activity.
 */
package in.solralio.diagnose.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import in.solralio.diagnose.main.WelcomeActivity;

public class BaseFragment extends Fragment {

    protected FragmentActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is null until this runs, so subclasses should read it only after onCreate.
        mActivity = getActivity();
    }

    protected void gotoHome() {
        Intent intent = new Intent(mActivity, WelcomeActivity.class);
        // CLEAR_TOP removes any activities above an existing WelcomeActivity in the task instead
        // of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        mActivity.finish();
    }
}
