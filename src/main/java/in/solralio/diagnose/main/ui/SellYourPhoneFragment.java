/*
 * Welcome page that shows one fixed layout and has no state or behaviour of its own.
 */
package in.solralio.diagnose.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.solralio.diagnose.R;

/**
 * First welcome page: what the app offers.
 */
public class SellYourPhoneFragment extends BaseFragment {

    public static SellYourPhoneFragment getInstance() {
        return new SellYourPhoneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False leaves attaching the view to the container to the fragment manager, which adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_sell_your_phone, container, false);
    }
}
