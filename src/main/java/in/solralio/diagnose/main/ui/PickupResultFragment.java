/*
 * Displays the service number returned when a pickup was booked and passes the reset-phone tap to
 * the host activity. The SellQueryResult travels as a Parcelable argument and is read each time
 * the view is built, with no field keeping it. The host must implement
 * OnFactoryResetClickListener, which is bound in onAttach and dropped in onDetach.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.api.response.SellQueryResult;

/**
 * Shows the service number of the booked pickup; its button asks the host to reset the phone.
 */
public class PickupResultFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_RESULT = "sellQueryResult";

    private OnFactoryResetClickListener mListener;

    public static PickupResultFragment newInstance(SellQueryResult result) {
        PickupResultFragment fragment = new PickupResultFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the result comes back with the fragment after recreation.
        args.putParcelable(ARG_RESULT, result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pickup_result, container, false);
        // Needs the argument set by newInstance; a fragment built without it gets null here and
        // fails on getServiceNum.
        SellQueryResult result = getArguments().getParcelable(ARG_RESULT);
        ((TextView) view.findViewById(R.id.txtServiceNumber)).setText(result.getServiceNum());
        view.findViewById(R.id.btn_reset_phone).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here on attach, with a message
            // naming the interface.
            mListener = (OnFactoryResetClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFactoryResetClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Relies on onAttach having set the listener, since the button exists only while the
        // fragment is attached.
        mListener.onFactoryResetClick();
    }

    public interface OnFactoryResetClickListener {
        void onFactoryResetClick();
    }
}
