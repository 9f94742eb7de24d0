/*
 * Hosts one of two child screens in its R.id.root container, chosen by the "latestQuote" extra of
 * the launching activity's intent. Without the extra it shows WhatWeCheckFragment, and with it a
 * LatestQuoteFragment built from that quote. onActivityCreated makes the choice because both the
 * view and the activity's intent exist by then. Showing the latest quote also calls the host's
 * OnTakeQuoteBtnListener, which onAttach requires the activity to implement.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.solralio.diagnose.R;
import in.solralio.diagnose.api.APIConstants;
import in.solralio.diagnose.api.response.LatestQuoteResult;

public class PlaceHolderFragment extends BaseFragment implements APIConstants {


    private OnTakeQuoteBtnListener mOnTakeQuoteBtnListener;
    private LatestQuoteResult mLatestQuoteResult;

    public static PlaceHolderFragment getInstance() {
        return new PlaceHolderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_placeholder, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null when the intent carries no such extra, which selects the WhatWeCheck screen.
        mLatestQuoteResult = mActivity.getIntent().getParcelableExtra("latestQuote");
        if (mLatestQuoteResult == null) {
            showWhatWeCheckFragment();
        } else {
            showLatestQuoteFragment();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnTakeQuoteBtnListener = (OnTakeQuoteBtnListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnTakeQuoteBtnListener = null;
    }

    private void showWhatWeCheckFragment() {
        // Hides the spinner once a child fragment takes over. replace swaps out any child already
        // in root, so a repeated call still leaves a single child.
        getView().findViewById(R.id.progressBar1).setVisibility(View.GONE);
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().replace(R.id.root, WhatWeCheckFragment.getInstance(), "WhatWeCheckFragment").commit();
    }

    private void showLatestQuoteFragment() {
        getView().findViewById(R.id.progressBar1).setVisibility(View.GONE);
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction()
                .replace(R.id.root, LatestQuoteFragment.newInstance(mLatestQuoteResult), "LatestQuoteFragment").commit();
        // Notifies the host each time the latest-quote path is taken, right after the commit is
        // queued.
        mOnTakeQuoteBtnListener.onTakeNewQuoteBtnClicked();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to be told when a latest quote is shown.
     */
    public interface OnTakeQuoteBtnListener {
        void onTakeNewQuoteBtnClicked();
    }

}
