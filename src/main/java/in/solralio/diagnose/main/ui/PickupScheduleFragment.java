/*
 * Collects a customer's name, email, address, mobile number and pin code to book a pickup for the
 * quote passed in through newInstance, then sends them as a sell query. onCreate reads the quote
 * and the device's ANDROID_ID, onCreateView builds the form, and onClick runs validateFields
 * before it builds the request. Validation stops at the first bad field and shows one alert banner
 * for it. The API callback returns the outcome, and a successful result goes to the host activity
 * through OnPickupScheduleResultListener. onAttach requires the activity to implement that
 * listener, and onDetach clears it.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import in.solralio.api.client.cache.type.DataType;
import in.solralio.api.client.exception.APIException;
import in.solralio.diagnose.R;
import in.solralio.diagnose.api.BaseApiCallback;
import in.solralio.diagnose.api.request.SellQueryRequest;
import in.solralio.diagnose.api.response.QuoteResult;
import in.solralio.diagnose.api.response.SellQueryResult;
import in.solralio.diagnose.api.services.SellQueryService;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import in.solralio.diagnose.utils.UserEmailFetcher;
import in.solralio.diagnose.views.TypefaceButton;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PickupScheduleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PickupScheduleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key holding the Parcelable quote. The quote's uid later becomes the request's ref
     * code.
     */
    private static final String ARG_QUOTE = "param1";
    private EditText mEditName, mEditAddress, mEditPhone, mEditPin, mEmailAddress;
    private QuoteResult mQuoteResult;
    private TypefaceButton mBtnSubmit, mBtnCancel;
    private ProgressDialog mProgressDialog;
    /**
     * ANDROID_ID of the device, sent as the partner reference of the request.
     */
    private String mDeviceId;

    private OnPickupScheduleResultListener mListener;

    public PickupScheduleFragment() {
    }


    /**
     * Stores the quote in the fragment arguments, so it comes back with the fragment rather than
     * living only in a field.
     */
    public static PickupScheduleFragment newInstance(QuoteResult quoteResponseParam) {
        PickupScheduleFragment fragment = new PickupScheduleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_QUOTE, quoteResponseParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets arguments. If they are absent, both mQuoteResult and mDeviceId
        // stay null.
        if (getArguments() != null) {
            mQuoteResult = getArguments().getParcelable(ARG_QUOTE);
            mDeviceId = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_pickup_schedule, container, false);
        mEditName = (EditText) view.findViewById(R.id.editName);
        mEditAddress = (EditText) view.findViewById(R.id.editAddress);
        mEditPhone = (EditText) view.findViewById(R.id.editPhoneNumber);
        mEditPin = (EditText) view.findViewById(R.id.editPincode);
        mBtnSubmit = (TypefaceButton) view.findViewById(R.id.btn_submit);
        mBtnCancel = (TypefaceButton) view.findViewById(R.id.btn_cancel);
        mEmailAddress = (EditText) view.findViewById(R.id.editEmail);

        // Fills the email field in advance from UserEmailFetcher. The user can still edit it
        // before validation.
        mEmailAddress.setText(UserEmailFetcher.getEmail(mActivity));    //Pre loading email id.

        mBtnSubmit.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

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
            // Casting here fails at attach time, so a host without the interface never reaches
            // onClick.
            mListener = (OnPickupScheduleResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference so the detached activity is not kept. The API callbacks check
        // isAdded before they use the listener.
        mListener = null;
    }

    private boolean validateFields() {
        // Checks fields top to bottom with short-circuit &&, so only the first failure is
        // reported. Each empty check runs before its format check, e.g. an empty pin shows "Enter
        // Pin", not the 6-digit message.
        return isValidEditText(mEditName, "Enter Name")
                && isValidEditText(mEmailAddress, "Enter Email") && isValidEmail(mEmailAddress.getText().toString())
                && isValidEditText(mEditAddress, "Enter Address")
                && isValidEditText(mEditPhone, "Enter Mobile Number") && isValidMobileNumber(mEditPhone.getText().toString())
                && isValidEditText(mEditPin, "Enter Pin") && isValidPin(mEditPin.getText().toString());
    }

    private boolean isValidPin(String pin) {
        // Needs exactly six digits. The text is not trimmed here, so "560001 " with a trailing
        // space fails, although it passed the empty check.
        if (pin.matches("^[0-9]{6}$")) {
            return true;
        } else {
            showCrouton("Enter 6 digit Valid Pin");
            return false;
        }
    }

    private boolean isValidMobileNumber(String number) {
        // Needs ten digits whose first is 7, 8 or 9. "9876543210" passes, while "5876543210" and
        // "98765 43210" fail.
        if (number.matches("^[7-9][0-9]{9}$")) {
            return true;
        } else {
            showCrouton("Enter 10 digit Valid Number");
        }
        return false;
    }

    private boolean isValidEmail(String email) {
        if (email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            return true;
        } else {
            showCrouton("Enter Valid Email");
            return false;
        }
    }

    private boolean isValidEditText(EditText editText, String errorMsg) {
        boolean isValid = true;
        String message = errorMsg;
        // Trimming makes spaces-only input count as empty. The field gets an inline error as well
        // as the banner.
        if (editText.getText().toString().trim().length() <= 0) {
            isValid = false;
            editText.setError(message);
            showCrouton(message);
        }
        return isValid;
    }

    private void showCrouton(String error) {
        // Shows the banner only while the fragment is attached, because getActivity is null
        // otherwise. Cancelling earlier croutons keeps only the newest one on screen.
        if (isAdded()) {
            Crouton.cancelAllCroutons();
            Crouton.makeText(getActivity(), error, Style.ALERT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, here the cancel button, leads home.
        if (v.getId() == R.id.btn_submit) {
            if (isAdded() && validateFields()) {
                // Hides the keyboard of whichever view has focus before the request starts.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = mActivity.getCurrentFocus();
                if (focusedView != null) {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                SellQueryRequest l_request = new SellQueryRequest();
                l_request.setApiKey("YOUR_API_KEY");
                l_request.setApiSecret("YOUR_API_SECRET");
                l_request.setName(mEditName.getText().toString());
                l_request.setMobile(mEditPhone.getText().toString());
                l_request.setEmail(mEmailAddress.getText().toString());
                l_request.setAddress(mEditAddress.getText().toString());
                l_request.setPincode(mEditPin.getText().toString());
                // Links this pickup to the quote's uid and to the device id.
                l_request.setRefCode(mQuoteResult.getUid());
                l_request.setPartnerRef(mDeviceId);

                SellQueryService l_service = new SellQueryService();
                l_service.executeService(l_request, new BaseApiCallback<SellQueryResult>() {
                    @Override
                    public void onSuccess(SellQueryResult scheduleResult) {
                        // The response can arrive after the fragment is removed or hidden. In that
                        // case nothing is shown and the listener is not called.
                        if (isAdded() && isVisible()) {
                            if (scheduleResult.isSuccess()) {
                                mListener.onPickupScheduleResult(scheduleResult);
                            } else {
                                Toast.makeText(mActivity, scheduleResult.getErrorMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public DataType getDBDataType() {
                        return null;
                    }

                    @Override
                    protected void failure(APIException error) {
                        if (isAdded() && isVisible()) {
                            // Network failures show the txt_send_quote_via_sms string instead of
                            // the exception message.
                            if (error.getKind() == APIException.Kind.NETWORK) {
                                Toast.makeText(mActivity, R.string.txt_send_quote_via_sms, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Runs after either outcome. The null check covers the case where no
                        // dialog was created.
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                    }
                });
            }
        } else {
            gotoHome();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to receive the result of scheduling a pickup.
     */
    public interface OnPickupScheduleResultListener {
        void onPickupScheduleResult(SellQueryResult scheduleResult);
    }
}
