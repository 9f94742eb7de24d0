/*
 * Shows a bundled HTML help page from the app's assets html folder in a WebView, chosen by the
 * file name given to getInstance. The down button closes it again by popping the back stack.
 * onCreateView reads that file name from the arguments, so the fragment has to be built through
 * getInstance.
 */
package in.solralio.diagnose.main.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import in.solralio.diagnose.R;

public class HelpFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key under which getInstance stores the help file name and onCreateView reads it
     * back.
     */
    public static String ARG_HELP_TEXT = "help_text";

    private WebView mWebView;

    public static HelpFragment getInstance(String fileName) {
        Bundle arg = new Bundle();
        arg.putString(ARG_HELP_TEXT, fileName);

        HelpFragment fragment = new HelpFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists only from API 11, hence the version check and the NewApi
            // suppression on the method; from then on the WebView renders in software.
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        String filePath  = "file:///android_asset/html/" + getArguments().getString(ARG_HELP_TEXT);
        mWebView.loadUrl(filePath);

        view.findViewById(R.id.btn_down).setOnClickListener(this);

        return view;
    }

    private void removeHelpFragment() {
        // Pops the most recent back stack entry, which closes the help page when its transaction
        // was the last one pushed.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        removeHelpFragment();
    }
}
