/*
 * Shows the end-of-diagnosis report for a Summary passed in the host activity's intent, and sends
 * it to a quote service when the user asks. onCreate reads the Summary. onCreateView fills the
 * device fields, reads the IMEIs into fields, sorts each test row into one of three containers by
 * type, and starts a background task that decodes the two camera test photos. A click on submit
 * turns the Summary and the stored IMEIs into JSON through createJsonFromTests, posts it with
 * QuoteService and passes the outcome to the host activity, which must implement
 * OnSummaryResultListener. The IMEI fields are filled in onCreateView, before any request can be
 * built.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.solralio.api.client.cache.type.DataType;
import in.solralio.api.client.exception.APIException;
import in.solralio.api.client.util.App;
import in.solralio.diagnose.R;
import in.solralio.diagnose.api.APIConstants;
import in.solralio.diagnose.api.BaseApiCallback;
import in.solralio.diagnose.api.request.QuoteRequest;
import in.solralio.diagnose.api.response.QuoteResult;
import in.solralio.diagnose.api.services.QuoteService;
import in.solralio.diagnose.model.CameraDiagnoseTest;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Overview;
import in.solralio.diagnose.model.Summary;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import in.solralio.diagnose.utils.CommonConstants;
import in.solralio.diagnose.utils.TelephonyInfo;
import in.solralio.diagnose.utils.UtilFunctions;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryFragment extends BaseFragment implements CommonConstants, APIConstants, View.OnClickListener {
    public static final String TAG = "SummaryFragment";
    /**
     * Per-test codes written into the "diagnosis" object. When several result flags are set,
     * createJsonFromTests uses the first of automated, semi-automated, manual.
     */
    private static int FAIL = 0;
    private static int PASS_AUTOMATED = 1;
    private static int PASS_SEMI_AUTOMATED = 2;
    private static int PASS_MANUAL = 3;

    private Summary mSummary;
    /**
     * Read in showImeiNumbers during onCreateView and reused by createJsonFromTests. The second
     * may be null, and it is then left out of the JSON.
     */
    private String mImeiSIM1 = null;
    private String mImeiSIM2 = null;
    /**
     * Shown while a quote request runs and dismissed in the callback's onComplete.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Host activity, set in onAttach and cleared in onDetach. The API callbacks check isAdded
     * before they use it.
     */
    private OnSummaryResultListener mListener = null;

    public static SummaryFragment newInstance() {
        return new SummaryFragment();
    }

    public SummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Summary comes from the host activity's intent under the "summary" key, not from
        // fragment arguments, since newInstance sets none. onCreateView uses it straight away, so
        // the intent must carry it.
        mSummary = getActivity().getIntent().getParcelableExtra("summary");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_summary, container, false);

        ((TextView) view.findViewById(R.id.txtManufacturer)).setText(" : " + mSummary.getOverview().getManufacturer().toUpperCase(Locale.ENGLISH));
        ((TextView) view.findViewById(R.id.txtModel)).setText(" : " + mSummary.getOverview().getModel());
        ((TextView) view.findViewById(R.id.txtOsVersion)).setText(" : " + mSummary.getOverview().getOsVersion());
        ((TextView) view.findViewById(R.id.txtInternalStorage)).setText(" : " + mSummary.getOverview().getInternalStorageCap());
        ((TextView) view.findViewById(R.id.txtPhysicalCondition)).setText(" : " + mSummary.getOverview().getCondition().name());
        // Hidden when the overview says no device was found. onClick still checks the same flag.
        View btnGetQuote = view.findViewById(R.id.btn_submit);
        if (mSummary.getOverview().isDeviceFound() == false)
            btnGetQuote.setVisibility(View.GONE);
        else
            btnGetQuote.setOnClickListener(this);

        // Must run before any click, because it fills mImeiSIM1 and mImeiSIM2, which the request
        // JSON reads.
        showImeiNumbers(view);
        addButtonsTestList(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnSummaryResultListener. If it does not, attaching fails at
            // once with a ClassCastException that names the activity.
            mListener = (OnSummaryResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Shows the second IMEI row only when the device reports dual SIM and a second IMEI was read.
     * Otherwise only the first row is filled. A null IMEI shows as "Not Found". For example, a
     * dual-SIM device whose second IMEI is null shows only the first row.
     */
    private void showImeiNumbers(View view) {

        TelephonyInfo.printTelephonyManagerMethodNamesForThisDevice(getActivity());
        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
        mImeiSIM1 = telephonyInfo.getImeiSIM1();
        mImeiSIM2 = telephonyInfo.getImeiSIM2();
        boolean hasDualSim = telephonyInfo.isDualSIM();
        if (hasDualSim && mImeiSIM2 != null) {
            view.findViewById(R.id.rowImei2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.titleEMEI)).setText(R.string.txt_imei1);
            ((TextView) view.findViewById(R.id.txtImei1)).setText(" : " + (mImeiSIM1 == null ? "Not Found" : mImeiSIM1));
            ((TextView) view.findViewById(R.id.txtImei2)).setText(" : " + (mImeiSIM2 == null ? "Not Found" : mImeiSIM2));
        } else {
            ((TextView) view.findViewById(R.id.txtImei1)).setText(" : " + (mImeiSIM1 == null ? "Not Found" : mImeiSIM1));
        }
    }

    /**
     * Builds one row for a test: its display name, with the failure icon when none of the three
     * result flags is true and the success icon otherwise. A test passed only manually still gets
     * the success icon.
     */
    private View createTextView(DiagnoseTest diagnoseTest) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setTextColor(getResources().getColor(R.color.green_font_color));
        textView.setText(diagnoseTest.testName);
        if (diagnoseTest.automatedResult != true && diagnoseTest.semiAutomatedResult != true && diagnoseTest.manualResult != true) {
            Drawable dr = getResources().getDrawable(R.drawable.ic_test_failed);
            textView.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
        } else {
            Drawable dr = getResources().getDrawable(R.drawable.ic_test_success);
            textView.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
        }

        return textView;
    }

    /**
     * Puts each test's row in the container for its type: button, other or accessory. A
     * CameraDiagnoseTest whose type matches none of these gets no text row. Instead, the last
     * front and the last rear camera test seen supply the image paths. A camera container whose
     * test is absent is hidden. Both paths, which may be null, go to BitmapLoaderAsync.
     */
    private void addButtonsTestList(View view) {
        String frontCamUri = null, rearCamUri = null;
        DiagnoseTest rearCamDiagnose = null;
        DiagnoseTest frontCamDiagnose = null;

        LinearLayout btnResultContainer = (LinearLayout) view.findViewById(R.id.btnViewContainer);
        LinearLayout otherTestContainer = (LinearLayout) view.findViewById(R.id.deviceFuncMeasured);
        LinearLayout accessaryTestContainer = (LinearLayout) view.findViewById(R.id.accessaryTable);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One shared params object gives every row a top margin of 6 pixels.
        params.topMargin = 6;

        for (DiagnoseTest diagnoseTest : mSummary.getDiagnoseTests()) {

            View txtView = createTextView(diagnoseTest);

            if (diagnoseTest.diagnoseTestType == DiagnoseTest.DiagnoseTestType.TEST_TYPE_BTN) {
                btnResultContainer.addView(txtView, params);
            } else if (diagnoseTest.diagnoseTestType == DiagnoseTest.DiagnoseTestType.TYPE_TYPE_OTHER) {
                otherTestContainer.addView(txtView, params);
            } else if (diagnoseTest.diagnoseTestType == DiagnoseTest.DiagnoseTestType.TEST_ACCESSARY) {
                accessaryTestContainer.addView(txtView, params);
            } else if (diagnoseTest instanceof CameraDiagnoseTest){
                CameraDiagnoseTest cameraTest= (CameraDiagnoseTest) diagnoseTest;
                // ID_TEST_FRONT_CAM is the front camera; any other camera test is the rear one
                if (cameraTest.testId == ID_TEST_FRONT_CAM) {
                    frontCamDiagnose = cameraTest;
                    frontCamUri = cameraTest.camImageUri;
                } else {
                    rearCamDiagnose = cameraTest;
                    rearCamUri = cameraTest.camImageUri;
                }
            }
        }

        if (frontCamDiagnose == null)
            view.findViewById(R.id.frontCamContainer).setVisibility(View.GONE);
        if (rearCamDiagnose == null)
            view.findViewById(R.id.rearCamContainer).setVisibility(View.GONE);

        ImageView imageBackCam = (ImageView) view.findViewById(R.id.imageBackCam);
        ImageView imageFrontCam = (ImageView) view.findViewById(R.id.imageFrontCam);
        BitmapLoaderAsync async = new BitmapLoaderAsync(getActivity(), imageBackCam, imageFrontCam);
        // Argument order matters. Index 0, the rear path, is drawn into imageBackCam, and index 1,
        // the front path, into imageFrontCam, matching the constructor order. A missing camera
        // passes null, so its check icon is set to failed inside the hidden container.
        async.execute(rearCamUri, frontCamUri);
    }

    @Override
    public void onClick(View v) {

        // Clicks that arrive after the fragment is no longer added are ignored, because
        // getActivity would then be null.
        if (isAdded() == false)
            return;

        if (mSummary.getOverview().isDeviceFound() == false) {
            Crouton.cancelAllCroutons();
            Crouton.makeText(getActivity(), App.context.getResources().getString(R.string.txt_message_no_device_found), Style.ALERT).show();
        } else {
            // The body is built from the Summary and from the IMEIs read in onCreateView.
            JSONObject jsonObject = createJsonFromTests();
            QuoteRequest l_request = new QuoteRequest(jsonObject.toString());
            QuoteService l_service = new QuoteService();
            // Indeterminate and not cancelable, so the user waits until onComplete dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "Sending data to server", "Please wait...", true, false);
            l_service.executeService(l_request, new BaseApiCallback<QuoteResult>() {
                @Override
                public DataType getDBDataType() {
                    return null;
                }

                @Override
                public void onSuccess(QuoteResult quoteResult) {
                    // Results that arrive after the fragment was removed or hidden are dropped.
                    // The dialog is handled separately in onComplete.
                    if (isAdded() == false || isVisible() == false)
                        return;
                    mListener.onSummaryResult(quoteResult);
                }

                @Override
                protected void failure(APIException error) {
                    if (isAdded() == false || isVisible() == false)
                        return;
                    // A network failure gives the host the JSON rebuilt from the current Summary.
                    // The gadget-not-found code goes to its own callback with an empty string. Any
                    // other error is shown as a toast with the exception's message.
                    if (error.getKind() == APIException.Kind.NETWORK) {
                        mListener.onSummaryPostNetworkError(createJsonFromTests().toString());
                    } else if (error.getCode() == ERROR_GADGET_NOT_FOUND) {
                        mListener.onGadgetNotFoundError("");
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onComplete() {
                    // Dismisses the dialog on every outcome, including results dropped above.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });

        }
    }

    /**
     * Builds the request body: deviceId; an "overview" object with the device fields and an "imei"
     * array; and a "diagnosis" object that maps each test's unique name to a result code. It
     * returns null if any put throws JSONException.
     */
    private JSONObject createJsonFromTests() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", mSummary.getDeviceId());

            // add device details
            Overview overview = mSummary.getOverview();
            JSONObject overviewJson = new JSONObject();
            overviewJson.put("id", overview.getId());
            overviewJson.put("manufacturer", overview.getManufacturer());
            overviewJson.put("model", overview.getModel());
            overviewJson.put("product", overview.getProduct());
            overviewJson.put("version", overview.getOsVersion());
            overviewJson.put("storage", overview.getInternalStorageCap());
            overviewJson.put("age", overview.getAge());
            overviewJson.put("condition", overview.getCondition());
            JSONArray imeiArray = new JSONArray();
            imeiArray.put(0, mImeiSIM1);
            // The imei array has one entry, or two when the second IMEI was read.
            if (mImeiSIM2 != null) {
                imeiArray.put(1, mImeiSIM2);
            }
            overviewJson.put("imei", imeiArray);
            jsonObject.put("overview", overviewJson);

            // add all diagnostic tests
            JSONObject testObj = new JSONObject();
            // Tests that share a unique name overwrite each other, so the last one wins. For
            // example, a test with automatedResult false, semiAutomatedResult true and
            // manualResult true is sent as 2.
            for (DiagnoseTest test : mSummary.getDiagnoseTests()) {
                if (test.automatedResult == true) {
                    testObj.put(test.testUniqueName, PASS_AUTOMATED);
                } else if (test.semiAutomatedResult == true) {
                    testObj.put(test.testUniqueName, PASS_SEMI_AUTOMATED);
                } else if (test.manualResult == true) {
                    testObj.put(test.testUniqueName, PASS_MANUAL);
                } else {
                    testObj.put(test.testUniqueName, FAIL);
                }
            }
            jsonObject.put("diagnosis", testObj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        Log.v("JSON", jsonObject.toString());
        return jsonObject;
    }

    public interface OnSummaryResultListener {

        void onSummaryResult(QuoteResult quoteResult);

        void onSummaryPostNetworkError(String request);

        void onGadgetNotFoundError(String request);
    }

    /**
     * Decodes up to two image paths off the main thread into 600x600 thumbnails. Back on the main
     * thread, it shows each thumbnail in its image view with a success or failed check icon. The
     * views are held weakly, so a pending task does not keep a destroyed layout reachable. The
     * Context is held strongly.
     */
    private static class BitmapLoaderAsync extends AsyncTask<String, Void, Bitmap[]> {
        private Context context = null;
        private WeakReference<ImageView> imgRef1 = null;
        private WeakReference<ImageView> imgRef2 = null;

        public BitmapLoaderAsync(Context context, ImageView img, ImageView img1) {
            this.context = context;
            imgRef1 = new WeakReference<>(img);
            imgRef2 = new WeakReference<>(img1);
        }

        @Override
        protected Bitmap[] doInBackground(String... params) {
            // Slot 0 follows params[0] and slot 1 follows params[1]. A null path or any exception
            // while decoding leaves that slot null, which onPostExecute shows as a failed check.
            Bitmap[] bitmap = new Bitmap[2];
            if (params[0] != null) {
                try {
                    bitmap[0] = UtilFunctions.decodeSampledBitmapFromPath(context, params[0], 600, 600);
                    // Scales and center-crops to exactly 600x600. OPTIONS_RECYCLE_INPUT recycles
                    // the decoded source bitmap, which is not used again.
                    bitmap[0] = ThumbnailUtils.extractThumbnail(bitmap[0], 600, 600, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (params[1] != null) {
                try {
                    bitmap[1] = UtilFunctions.decodeSampledBitmapFromPath(context, params[1], 600, 600);
                    bitmap[1] = ThumbnailUtils.extractThumbnail(bitmap[1], 600, 600, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {
            super.onPostExecute(result);
            if( imgRef1.get() != null) {
                ImageView imageView = imgRef1.get();
                // The check icon is looked up under the image view's parent, so each image needs a
                // sibling with id cameraCheck. Because the search covers only that parent's
                // subtree, the two images must sit in separate parents.
                ImageView check = (ImageView)((View)imageView.getParent()).findViewById(R.id.cameraCheck);
                check.setVisibility(View.VISIBLE);
                if (result[0] != null) {
                    imageView.setImageBitmap(result[0]);
                    check.setImageResource(R.drawable.ic_camera_test_success);
                } else {
                    check.setImageResource(R.drawable.ic_camera_test_failed);
                }
            }
            if( imgRef2.get() != null) {
                ImageView imageView = imgRef2.get();
                ImageView check = (ImageView)((View)imageView.getParent()).findViewById(R.id.cameraCheck);
                check.setVisibility(View.VISIBLE);
                if (result[1] != null) {
                    imageView.setImageBitmap(result[1]);
                    check.setImageResource(R.drawable.ic_camera_test_success);
                } else {
                    check.setImageResource(R.drawable.ic_camera_test_failed);
                }
            }
        }
    }
}
