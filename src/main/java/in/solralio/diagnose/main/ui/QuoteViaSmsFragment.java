/*
 * Sends a JSON quote summary, with the user's mobile number added, to a fixed number as a
 * multipart SMS, then follows it through sent and delivered broadcasts. onCreate splits the bare
 * summary to show the expected part count, and onClick checks the number and SIM before sending.
 * The inner receiver is registered only between onResume and onPause. It counts delivery reports
 * and goes home once every part is delivered, or reports failure when a part is not sent. onClick
 * and the receiver share mSmsCount and mSmsDeliveredCount.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.solralio.diagnose.R;
import in.solralio.diagnose.utils.TelephonyInfo;
import in.solralio.diagnose.views.TypefaceButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link QuoteViaSmsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class QuoteViaSmsFragment extends BaseFragment implements View.OnClickListener {

    private static final String SMS_NUMBER = "5550100100";
    /**
     * Broadcast actions used for every part's sent and delivery PendingIntents. The receiver tells
     * the two kinds apart by action.
     */
    private static final String ACTION_SMS_SENT = "com.solralio.android.sms_sent";
    private static final String ACTION_SMS_DELIVERED = "com.solralio.android.sms_delivered";
    private static final String ARG_SUMMARY = "arg_quote";

    private String mSummary;
    private ProgressDialog mProgressDialog;
    private Toast mToast;
    private SmsManager mSmsManager;
    private MessageBroadcasteCallback mCallback;
    /**
     * mSmsCount is the number of parts in the latest message, and mSmsDeliveredCount is how many
     * delivery reports have come in for it.
     */
    private int mSmsCount, mSmsDeliveredCount;


    public QuoteViaSmsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment QuoteViaSmsFragment.
     */
    public static QuoteViaSmsFragment newInstance(String summary) {
        QuoteViaSmsFragment fragment = new QuoteViaSmsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SUMMARY, summary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSummary = getArguments().getString(ARG_SUMMARY);
        }
        mSmsManager = SmsManager.getDefault();
        ArrayList<String> parts = mSmsManager.divideMessage(mSummary);
        mSmsCount = parts.size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quote_via_sms, container, false);
        TypefaceButton btnSendViaSMS = (TypefaceButton) view.findViewById(R.id.btn_sms_quote);
        btnSendViaSMS.setOnClickListener(this);

        TextView infoMsg = (TextView) view.findViewById(R.id.txtWarnSms);
        // The warning shows the part count from onCreate. This can be lower than the count of the
        // message actually sent, because onClick adds the "smsNum" field first.
        infoMsg.setText(getString(R.string.txt_warn_sms_charge, mSmsCount));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Register SMS intents
        IntentFilter intentFilter = new IntentFilter(ACTION_SMS_SENT);
        intentFilter.addAction(ACTION_SMS_DELIVERED);
        mCallback = new MessageBroadcasteCallback();
        // The receiver is registered on every resume and removed on every pause. Reports that
        // arrive while paused are therefore not counted, and the dialog stays open.
        mActivity.registerReceiver(mCallback, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        //UnRegister SMS intents
        mActivity.unregisterReceiver(mCallback);
    }

    @Override
    public void onClick(View v) {
        EditText editText = (EditText) getView().findViewById(R.id.editMob);
        String number = editText.getText().toString();
        // Only the trimmed length is checked, so any ten characters pass, and the untrimmed text
        // goes into the JSON.
        if (number.trim().length() == 10) {
            if (!TelephonyInfo.checkIsSimExists(mActivity)) {
                Toast.makeText(mActivity, R.string.toast_sim_card_not_exists, Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Shows a cancelable indeterminate dialog, closed later by the receiver or by
                // onSendFailed.
                mProgressDialog = ProgressDialog.show(mActivity, "Sending Data via SMS",
                        "Please wait...", true, true);

                try {
                    // mSummary must be a JSON object string. Otherwise a JSONException ends in
                    // onSendFailed.
                    JSONObject summaryJson = new JSONObject(mSummary);
                    summaryJson.put("smsNum", number);
                    ArrayList<String> parts = mSmsManager.divideMessage(summaryJson.toString());
                    // For example, a summary that fits in two parts may need three once smsNum is
                    // added. All three deliveries are then needed before going home.
                    mSmsCount = parts.size();
                    // Counts this send's deliveries from zero.
                    mSmsDeliveredCount = 0;
                    Log.v("QuoteSMS", "SMS will be send in " + mSmsCount + " parts");
                    ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
                    ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();

                    // Builds one sent intent and one delivery intent per part, so both lists match
                    // the parts list given to sendMultipartTextMessage.
                    for(int i=0;i<mSmsCount;i++) {
                        Intent sendIntent = new Intent(ACTION_SMS_SENT);
                        Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERED);
                        sentIntents.add(PendingIntent.getBroadcast(mActivity.getApplicationContext(), 0, sendIntent, 0));
                        deliveryIntents.add(PendingIntent.getBroadcast(mActivity.getApplicationContext(), 0, deliveryIntent, 0));
                    }
                    // Sending is asynchronous, so success or failure arrives later through the
                    // registered receiver.
                    mSmsManager.sendMultipartTextMessage(SMS_NUMBER, null, parts, sentIntents, deliveryIntents);

                } catch (JSONException e) {
                    e.printStackTrace();
                    onSendFailed();
                } catch (Exception e) {
                    e.printStackTrace();
                    onSendFailed();
                }
            }
        } else {
            Toast.makeText(mActivity, R.string.toast_enter_valid_mob_number, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Closes the progress dialog and tells the user the quote was not sent.
     */
    private void onSendFailed() {
        // Also called from the receiver for each report of a part that was not sent.
        mProgressDialog.dismiss();
        Toast.makeText(mActivity, R.string.toast_sms_not_sent, Toast.LENGTH_SHORT).show();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to be told the result of sending the quote via SMS.
     */
    public interface OnQuoteSendViaSmsListener {
        void onSmsQuoteSendResult();
    }

    private class MessageBroadcasteCallback extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delivery reports are recognised by their action. Any other broadcast is a sent
            // report, judged by its result code.
            if (intent.getAction().equals(ACTION_SMS_DELIVERED)) {
                Log.v("QuoteSmS", "SMS delivered");
                mSmsDeliveredCount++;
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(getActivity().getApplicationContext(), mSmsDeliveredCount + " SMS delivered", Toast.LENGTH_SHORT);
                mToast.show();
                // With mSmsCount at 3, the third delivery report dismisses the dialog and goes
                // home. The dialog null check keeps it from going home when no send was started
                // from this instance.
                if(mSmsCount == mSmsDeliveredCount){
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        gotoHome();
                    }
                }
            } else if (getResultCode() != Activity.RESULT_OK) {
                // A part that failed to send is never delivered.
                Log.v("QuoteSmS", "SMS not sent");
                onSendFailed();
            } else {
                Log.v("QuoteSmS", "SMS sent");
            }
        }
    }
}
