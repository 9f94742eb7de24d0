/*
 * Lets the user erase the phone in three steps. The reset button asks the system to activate the
 * app's DeviceAdmin receiver, and a successful activation raises a flag so that the next onResume
 * shows a confirmation dialog. Confirming calls wipeData, but only if the admin is still active.
 * isShowAlert links onActivityResult to onResume, and RESULT_ENABLE links onClick to
 * onActivityResult.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.BaseActivity;
import in.solralio.diagnose.main.DeviceAdmin;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ResetPhoneFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ResetPhoneFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * The arguments bundle is empty because the fragment takes no parameters.
     */
    public static ResetPhoneFragment newInstance() {
        ResetPhoneFragment fragment = new ResetPhoneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onCreate sets both mDPM and mDeviceAdmin. They are used together for the activation intent
     * and for isAdminActive.
     */
    private DevicePolicyManager mDPM;
    private ComponentName mDeviceAdmin;
    /**
     * Request code that marks the activation result in onActivityResult.
     */
    static final int RESULT_ENABLE = 18;
    private boolean isShowAlert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceAdmin = new ComponentName(mActivity, DeviceAdmin.class);
        mDPM = (DevicePolicyManager) mActivity.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reset_phone, container, false);
        view.findViewById(R.id.btn_reset_phone).setOnClickListener(this);

        return view;
    }

    /**
     * onActivityResult comes after onStart and before onResume, so the confirmation is shown here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isShowAlert) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.title_phone_reset));
            bundle.putString("description", getString(R.string.message_phone_reset));
            bundle.putString("pos_button", getString(R.string.btn_continue));
            bundle.putString("neg_button", getString(R.string.btn_cancel));
            // The keys title, description, pos_button and neg_button carry the dialog texts. The
            // dialog is shown through the child fragment manager.
            BaseActivity.ConfirmAlertFragment alertFragment = BaseActivity.ConfirmAlertFragment.getInstance(bundle);
            alertFragment.show(getChildFragmentManager(), "ConfirmAlertFragment");
            // Cleared so the confirmation appears once per activation, not on every resume.
            isShowAlert = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_ENABLE:
                // If the user cancels the system prompt, only a log line follows and no dialog
                // appears.
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("DeviceAdminSample", "Admin enabled!");
                    // The confirmation dialog is deferred to the next onResume through this flag.
                    isShowAlert = true;
                } else {
                    Log.i("DeviceAdminSample", "Admin enable FAILED!");
                }
                break;
            default:
                // Other request codes go to the default handling.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reset_phone) {
            // Opens the system screen that asks the user to activate the admin, with
            // device_admin_description as the explanation.
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_description));
            startActivityForResult(intent, RESULT_ENABLE);
        }
    }

    //Callback of Confirmation pop up dialog box ResetPhoneFragment.
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts. Any other choice leaves the phone as it is.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Checked again because the admin can be turned off in system settings between
            // activation and confirmation. In that case nothing happens.
            boolean active = mDPM.isAdminActive(mDeviceAdmin);
            if (active) {
                Toast.makeText(mActivity, "Resetting your phone.",
                        Toast.LENGTH_SHORT).show();
                // Flags value 0 starts a factory reset of user data without any optional extra
                // wipe flags.
                mDPM.wipeData(0);
            }
        }
    }
}
