package in.solralio.diagnose.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.solralio.diagnose.R;

/**
 * Welcome page shown when there is no latest quote: the checks the diagnosis runs.
 */
public class WhatWeCheckFragment extends BaseFragment {

    public static WhatWeCheckFragment getInstance() {
        return new WhatWeCheckFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_what_we_check, container, false);
    }
}
