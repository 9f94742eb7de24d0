/*
 * Shows a service number and quote amount taken from a LatestQuoteResult passed in the arguments,
 * and offers two actions: download a report, or hand a factory reset to the host activity. A
 * download first asks ReportUrlService for a URL by quote id, then hands that URL to the system
 * DownloadManager and keeps the returned id. A BroadcastReceiver listens for download-complete
 * broadcasts and looks up that id to tell the user where the file was saved. The receiver is
 * registered in onActivityCreated and unregistered in onDestroy, and the host activity must
 * implement PickupResultFragment.OnFactoryResetClickListener.
 */
package in.solralio.diagnose.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.solralio.api.client.cache.type.DataType;
import in.solralio.api.client.exception.APIException;
import in.solralio.diagnose.R;
import in.solralio.diagnose.api.APIConstants;
import in.solralio.diagnose.api.BaseApiCallback;
import in.solralio.diagnose.api.request.ReportUrlRequest;
import in.solralio.diagnose.api.response.LatestQuoteResult;
import in.solralio.diagnose.api.response.UrlResponse;
import in.solralio.diagnose.api.services.ReportUrlService;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class LatestQuoteFragment extends BaseFragment implements View.OnClickListener, APIConstants {

    public static final String TAG = "LatestQuoteFragment";

    /**
     * Read from the "latestQuote" argument in onCreate, and used by onCreateView and by the report
     * URL request.
     */
    private LatestQuoteResult mLatestQuoteResult;

    /**
     * The host activity, cast in onAttach and cleared in onDetach; the reset button calls it.
     */
    private PickupResultFragment.OnFactoryResetClickListener mFactoryResetClickListener;

    private DownloadManager mDownloadManager;
    /**
     * Id of the latest enqueued download; each enqueue overwrites it, so the receiver only ever
     * reports on the most recent request.
     */
    private long mDwnldRequestId;

    public static LatestQuoteFragment newInstance(LatestQuoteResult result) {
        LatestQuoteFragment fragment = new LatestQuoteFragment();
        Bundle args = new Bundle();
        args.putParcelable("latestQuote", result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one newInstance uses, "latestQuote".
        mLatestQuoteResult = getArguments().getParcelable("latestQuote");
        // Fetched once per creation and shared by the enqueue in the URL callback and the query in
        // the completion receiver.
        mDownloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds both buttons to this fragment's onClick and fills the two labels; the quote label
        // is currency, a space, then amount, e.g. currency "INR" and amount 1500 give "INR 1500".
        View view = inflater.inflate(R.layout.fragment_latest_quote, container, false);
        view.findViewById(R.id.btn_download_report).setOnClickListener(this);
        view.findViewById(R.id.btn_reset_phone).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.txtServiceNumber)).setText(mLatestQuoteResult.getServiceNumber());
        ((TextView) view.findViewById(R.id.txtQuote)).setText(mLatestQuoteResult.getCurrency() + " " + mLatestQuoteResult.getQuoteAmount());
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time if the activity lacks the reset listener, instead of
            // failing later on a button press.
            mFactoryResetClickListener = (PickupResultFragment.OnFactoryResetClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFactoryResetClickListener = null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Dispatches by view id; the reset case is last, so the missing break causes no
        // fall-through.
        switch (v.getId()) {
            case R.id.btn_download_report:
                requestForReportUrl();
                break;
            case R.id.btn_reset_phone:
                mFactoryResetClickListener.onFactoryResetClick();
        }
    }

    private void requestForReportUrl() {
        // The report is requested by the quote id of the quote shown.
        ReportUrlRequest reqParam = new ReportUrlRequest(mLatestQuoteResult.getQuoteId());
        ReportUrlService service = new ReportUrlService();
        service.executeService(reqParam, new BaseApiCallback<UrlResponse>() {

            @Override
            public DataType getDBDataType() {
                return null;
            }

            @Override
            public void onSuccess(UrlResponse response) {
                // Treats a null response, a null URL or a whitespace-only URL as an error, and
                // enqueues nothing.
                if( (response == null) || (response.getUrl() == null)
                        || (response.getUrl().trim().length() == 0) ){
                    Crouton.makeText(mActivity,R.string.toast_report_download_error
                            , Style.ALERT).show();
                } else {
                    Crouton.makeText(mActivity, R.string.toast_report_download_start, Style.ALERT).show();
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(response.getUrl()));
                    // From API 11 the notification stays visible after the download completes;
                    // older levels use setShowRunningNotification instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    } else {
                        request.setShowRunningNotification(true);
                    }
                    // enqueue returns the download id that the completion receiver filters on.
                    mDwnldRequestId = mDownloadManager.enqueue(request);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            protected void failure(APIException error) {
                // A failed API call gets a short toast, while an empty URL gets an alert Crouton;
                // both use the same error string.
                Toast.makeText(mActivity, R.string.toast_report_download_error
                        , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs for any download-complete broadcast, but it queries only mDwnldRequestId, not the id
     * carried in the intent.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if( DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(mDwnldRequestId);
                Cursor c = mDownloadManager.query(q);
                // An empty cursor (unknown id) or a non-successful status shows nothing.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        String uriString = c.
                                getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        Log.v(TAG, "Report downloaded successfully and saved at location "
                                + Uri.parse(uriString));
                        Crouton.makeText(mActivity, "Report downloaded successfully and saved at location "
                                + Uri.parse(uriString), Style.CONFIRM).show();
                    }
                }
                // The cursor is closed whether or not a row was found.
                c.close();
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered against the activity context, so the matching unregister in onDestroy must
        // use the same activity.
        mActivity.registerReceiver(mDownloadReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onActivityCreated; it has to stay paired with that
        // registration, since unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mActivity.unregisterReceiver(mDownloadReceiver);
    }
}
