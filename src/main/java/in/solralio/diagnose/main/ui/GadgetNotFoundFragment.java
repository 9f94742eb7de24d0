/*
 * Shows the screen for a device the quote server does not know and sends the user home from its
 * single button. The uid travels in the fragment arguments, which are restored when the fragment
 * is recreated, and is read each time the view is built.
 */
package in.solralio.diagnose.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.solralio.diagnose.R;

/**
 * Tells the user the quote server does not know this device; its button goes back home. A
 * non-empty uid is shown as the reference.
 */
public class GadgetNotFoundFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_UID = "uid";

    public static GadgetNotFoundFragment newInstance(String uId) {
        GadgetNotFoundFragment fragment = new GadgetNotFoundFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UID, uId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gadget_not_found, container, false);
        String uId = getArguments().getString(ARG_UID);
        // Null and "" both leave the reference view as the layout has it; only a non-empty uid,
        // e.g. "Q1", fills it with quote_result_id formatted with that uid and makes it visible.
        if (uId != null && uId.length() > 0) {
            TextView txtReference = (TextView) view.findViewById(R.id.txtQuoteId);
            txtReference.setText(getString(R.string.quote_result_id, uId));
            txtReference.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.btn_home).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only btn_home is wired to this listener, so every click goes home through BaseFragment's
        // gotoHome.
        gotoHome();
    }
}
