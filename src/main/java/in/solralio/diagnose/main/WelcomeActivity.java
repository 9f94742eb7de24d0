/*
 * Runs the three-page intro before diagnosis. It collects the device's identity from Build, the
 * secure Android ID and the internal storage size into an Overview. The pages are shown in a
 * ViewPager with a circle indicator, while a service looks up a device image URL in the
 * background. The Next button walks from page 0 to 1 to 2 and then starts DiagnosisActivity with
 * the Overview. The take-new-quote flag, set by the placeholder page and kept across recreation,
 * changes page 1's button text and makes that page launch diagnosis directly.
 */
package in.solralio.diagnose.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import in.solralio.api.client.cache.type.DataType;
import in.solralio.api.client.exception.APIException;
import in.solralio.diagnose.R;
import in.solralio.diagnose.api.BaseApiCallback;
import in.solralio.diagnose.api.request.DeviceImageUrlRequest;
import in.solralio.diagnose.api.response.UrlResponse;
import in.solralio.diagnose.api.services.ImageUrlService;
import in.solralio.diagnose.main.ui.OverviewFragment;
import in.solralio.diagnose.main.ui.PickupResultFragment;
import in.solralio.diagnose.main.ui.PlaceHolderFragment;
import in.solralio.diagnose.main.ui.SellYourPhoneFragment;
import in.solralio.diagnose.model.Overview;
import in.solralio.diagnose.utils.CommonConstants;
import in.solralio.diagnose.utils.UtilFunctions;
import com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer;
import in.solralio.diagnose.views.CirclePageIndicator;

public class WelcomeActivity extends FragmentActivity implements View.OnClickListener,
		PlaceHolderFragment.OnTakeQuoteBtnListener, ViewPager.OnPageChangeListener,
		PickupResultFragment.OnFactoryResetClickListener {

	private IntroAdapter mAdapter;
	private CirclePageIndicator mIndicator;
	private ViewPager mViewPager;
	private Button mNextButton;
	/**
	 * Index of the page last reported by onPageSelected; it stays 0 until the pager reports a
	 * change.
	 */
	private int mSelectedIndex;
	/**
	 * Set once the placeholder page reports its take-new-quote button; it is saved in
	 * onSaveInstanceState under the key read back in onCreate.
	 */
	private boolean mIsTakeQuoteBtnVisible;
	private Overview mOverview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		if (savedInstanceState != null) {
			mIsTakeQuoteBtnVisible = savedInstanceState.getBoolean("isTakeNewQuoteBtnVisisble");
		}
		// get device information and append it in overview modle
		mOverview = new Overview();
		mOverview.setId(Build.ID);
		mOverview.setManufacturer(Build.MANUFACTURER);
		mOverview.setModel(Build.MODEL);
		mOverview.setProduct(Build.PRODUCT);
		mOverview.setBrand(Build.BRAND);
		mOverview.setOsVersion(android.os.Build.VERSION.RELEASE);
		// ANDROID_ID, together with brand and model, identifies the device to the image lookup in
		// requestDeviceImage.
		mOverview.setUniqueDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		mOverview.setInternalStorageCap(UtilFunctions.getTotalInternalMemorySize());

		mNextButton = (Button) findViewById(R.id.btn_done);
		mNextButton.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Page transforms are applied only above Honeycomb.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mViewPager.setPageTransformer(true, new BackgroundToForegroundTransformer());
		}
		mAdapter = new IntroAdapter(this, getSupportFragmentManager(), mOverview);
		mViewPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		// The indicator is driven from this activity's page callbacks, which forward each event to
		// it.
		mViewPager.setOnPageChangeListener(this);

		// The lookup is sent on every creation, including after a configuration change.
		requestDeviceImage();

	}

	private void requestDeviceImage() {
		DeviceImageUrlRequest request = new DeviceImageUrlRequest(mOverview.getBrand(), mOverview.getModel(),
				mOverview.getUniqueDeviceId());
		ImageUrlService service = new ImageUrlService();
		service.executeService(request, new BaseApiCallback<UrlResponse>() {
			@Override
			public DataType getDBDataType() {
				return null;
			}

			@Override
			public void onSuccess(UrlResponse urlResponse) {
				// The adapter receives the URL as returned, even null or blank, while the Overview
				// takes it only when it has non-whitespace text; for example "  " reaches the
				// adapter but leaves the device marked as not found.
				mAdapter.setImageUrl(urlResponse.getUrl());
				mAdapter.notifyDataSetChanged();
				if (null != urlResponse.getUrl()) {
					if (!(urlResponse.getUrl().trim().length() == 0)) {
						mOverview.setProductImgUrl(urlResponse.getUrl());
						mOverview.setDeviceFound(CommonConstants.TRUE);
					}
				}
			}

			@Override
			protected void failure(APIException e) {
			}

			@Override
			public void onComplete() {

			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mIndicator.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mSelectedIndex = position;
		mIndicator.onPageSelected(position);
		// Page 2 is the last of the three pages, so its button starts the run.
		if (position == 2) {
			mNextButton.setText(R.string.btn_get_started);
		} else if (position == 1) {
			mNextButton
					.setText(mIsTakeQuoteBtnVisible ? R.string.btn_take_new_quote : R.string.btn_next);
		} else
			mNextButton.setText(R.string.btn_next);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isTakeNewQuoteBtnVisisble", mIsTakeQuoteBtnVisible);
	}

	@Override
	public void onClick(View v) {
		// Example: from page 1 with the flag set, a click skips page 2 and starts diagnosis;
		// without the flag the pager moves to page 2, whose click then starts diagnosis.
		if (mSelectedIndex == 0) {
			mViewPager.setCurrentItem(1, true);
		} else if (mSelectedIndex == 1 && !mIsTakeQuoteBtnVisible) {
			mViewPager.setCurrentItem(2, true);
		} else {
			launchDiagnosisActivity();
		}
	}

	private void launchDiagnosisActivity() {
		Intent intent = new Intent(getApplicationContext(), DiagnosisActivity.class);
		// The Overview carries the image URL and the device-found flag only if the lookup
		// succeeded before this click.
		intent.putExtra("overview", mOverview);
		startActivity(intent);
		finish();
	}

	@Override
	public void onFactoryResetClick() {
		Intent intent = new Intent(getApplicationContext(), FactoryResetActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds the intro pages. The Overview is held by reference, so values set on it by the image
	 * lookup reach page 2 without a new adapter.
	 */
	public static class IntroAdapter extends FragmentPagerAdapter {
		private Overview overview;
		private String imageUrl;
		private Context context;

		public IntroAdapter(Context context, FragmentManager fm, Overview overview) {
			super(fm);
			this.overview = overview;
			this.context = context;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public Fragment getItem(int position) {
			// With getCount at 3, the pager asks for positions 0 to 2, and each of them replaces
			// this null start value.
			Fragment fragment = null;
			if (position == 0) {
				fragment = SellYourPhoneFragment.getInstance();
			} else if (position == 1) {
				fragment = PlaceHolderFragment.getInstance();
			} else if (position == 2)
				fragment = imageUrl == null ? OverviewFragment.getInstance(overview, context.getString(R.string.txt_message_no_device_found),
						context.getString(R.string.txt_message_ready_to_start),
						context.getString(R.string.txt_note_back_button)) : OverviewFragment.getInstance(
						overview,
						imageUrl,
						context.getString(R.string.txt_message_no_device_found),
						context.getString(R.string.txt_message_ready_to_start),
						context.getString(R.string.txt_note_back_button));
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

	@Override
	public void onTakeNewQuoteBtnClicked() {
		// The text changes at once only when page 1 is showing; otherwise onPageSelected reads the
		// flag when the user reaches page 1.
		if (mSelectedIndex == 1) {
			mNextButton.setText(R.string.btn_take_new_quote);
		}
		mIsTakeQuoteBtnVisible = true;
	}
}
