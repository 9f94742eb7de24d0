/*
 * Shows device details from an Overview parcelable and two description texts, above an image
 * loaded by Picasso from a URL. When no usable URL is given, the first description is replaced by
 * the 404 text in red and a bundled image is shown instead. Both getInstance variants pack
 * everything into the arguments, which onViewCreated reads back.
 */
package in.solralio.diagnose.main.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.solralio.api.client.util.App;
import in.solralio.diagnose.R;
import in.solralio.diagnose.api.APIConstants;
import in.solralio.diagnose.model.Overview;

import java.util.Locale;

public class OverviewFragment extends Fragment implements APIConstants {

    public static final String ARG_IMAGE_URL = "image_url";
    public static final String ARG_DESCRIPTION_404 = "description404";
    public static final String ARG_DESCRIPTION1 = "description1";
    public static final String ARG_DESCRIPTION2 = "description2";
    public static final String ARG_OVERVIEW = "overview";

    private TextView mDescription;

    /**
     * Variant with an image URL, which is loaded remotely in onViewCreated.
     */
    public static OverviewFragment getInstance(Overview overview, String imgUrl,
                                               String description404, String description1, String description2) {
        OverviewFragment overviewFragment = new OverviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_OVERVIEW, overview);
        args.putString(ARG_IMAGE_URL, imgUrl);
        args.putString(ARG_DESCRIPTION_404, description404);
        args.putString(ARG_DESCRIPTION1, description1);
        args.putString(ARG_DESCRIPTION2, description2);
        overviewFragment.setArguments(args);
        return overviewFragment;
    }

    /**
     * Variant without an image URL, so onViewCreated always takes the red 404 fallback.
     */
    public static OverviewFragment getInstance(Overview overview, String description404,
                                               String description1, String description2) {
        OverviewFragment overviewFragment = new OverviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_OVERVIEW, overview);
        args.putString(ARG_DESCRIPTION_404, description404);
        args.putString(ARG_DESCRIPTION1, description1);
        args.putString(ARG_DESCRIPTION2, description2);
        overviewFragment.setArguments(args);
        return overviewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The device id and manufacturer are uppercased with Locale.ENGLISH, which avoids
        // locale-specific case rules such as Turkish dotted i.
        Overview overview = (Overview) getArguments().get(ARG_OVERVIEW);

        ((TextView) view.findViewById(R.id.txtTitle)).setText("Device Id: " + overview.getUniqueDeviceId().toUpperCase(Locale.ENGLISH));
        ((TextView) view.findViewById(R.id.txtManufacturer)).setText(":  " + overview.getManufacturer().toUpperCase(Locale.ENGLISH));
        ((TextView) view.findViewById(R.id.txtModel)).setText(":  " + overview.getModel());
        ((TextView) view.findViewById(R.id.txtOsVersion)).setText(":  " + overview.getOsVersion());
        ((TextView) view.findViewById(R.id.txtInternalStorage)).setText(":  " + overview.getInternalStorageCap());

        // Kept in a field because the fallback branch below recolours and replaces this text.
        mDescription = ((TextView) view.findViewById(R.id.txtDescription1));
        mDescription.setText(getArguments().getString(ARG_DESCRIPTION1));

        ((TextView) view.findViewById(R.id.txtDescription2)).setText(getArguments().getString(ARG_DESCRIPTION2));

        ImageView imgOverView = (ImageView) view.findViewById(R.id.imageView1);
        // The progress container is hidden at once; while Picasso loads, the placeholder drawable
        // fills the image.
        imgOverView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.progressContainer).setVisibility(View.GONE);
        String url = getArguments().getString(ARG_IMAGE_URL);
        // A null, empty or whitespace-only URL all fall through to the fallback.
        if( url != null && url.trim().length() > 0) {
            // Picasso is given the application context from App rather than the activity.
            Picasso.with(App.context).load(url)
                    .placeholder(R.drawable.img_overview)
                    .into(imgOverView);
        } else {
            // ARGB, fully opaque red.
            mDescription.setTextColor(0xFFFF0000);
            mDescription.setText(getArguments().getString(ARG_DESCRIPTION_404));
            // API 21 and later use the theme-aware getDrawable; older levels use the
            // single-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgOverView.setImageDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.img_overview, getActivity().getTheme()));
            } else {
                imgOverView.setImageDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.img_overview));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only calls super; no resources are held here.
        super.onDestroy();
    }
}
