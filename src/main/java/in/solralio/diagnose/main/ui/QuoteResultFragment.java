/*
 * Displays a QuoteResult, the quoted amount with its uid as a reference, and hands that same
 * result back to the host when the user asks for a pickup. The result goes in as a Parcelable
 * argument, is read once in onCreate into mQuoteResult, and is then used by both onCreateView and
 * onClick. The host activity must implement OnPickupScheduleListener, which is bound in onAttach
 * and cleared in onDetach.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.api.response.QuoteResult;

/**
 * Shows the server's quote for the phone; its button asks the host to schedule a pickup.
 */
public class QuoteResultFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_QUOTE = "quote";

    /**
     * Set in onCreate, which runs before onCreateView, so the view code uses it without a null
     * check.
     */
    private QuoteResult mQuoteResult;

    private OnPickupScheduleListener mListener;

    public static QuoteResultFragment newInstance(QuoteResult quoteResult) {
        QuoteResultFragment fragment = new QuoteResultFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_QUOTE, quoteResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance; after recreation the restored arguments are read again
        // here.
        mQuoteResult = getArguments().getParcelable(ARG_QUOTE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quote_result, container, false);
        ((TextView) view.findViewById(R.id.txtQuote)).setText(String.valueOf(mQuoteResult.getQuote()));
        ((TextView) view.findViewById(R.id.txtQuoteId)).setText(getString(R.string.quote_result_id, mQuoteResult.getUid()));
        view.findViewById(R.id.btn_schedule_pickup).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here on attach, with a message
            // naming the interface.
            mListener = (OnPickupScheduleListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPickupScheduleListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Passes back the very result this fragment was given, so the host learns which quote, by
        // its uid, the pickup is for.
        mListener.onPickupScheduledClick(mQuoteResult);
    }

    public interface OnPickupScheduleListener {
        void onPickupScheduledClick(QuoteResult quoteResult);
    }
}
