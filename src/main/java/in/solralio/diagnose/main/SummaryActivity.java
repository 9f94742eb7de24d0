/*
 * Hosts the end of a diagnosis run. It reads the Summary from the launching intent, shows
 * SummaryFragment first, and then swaps fragments in R.id.container as each fragment calls back. A
 * summary result is either sent out as a broadcast that closes the screen, or shown as a quote. A
 * posting error leads to the SMS screen. Pickup scheduling moves from the quote screen to the
 * schedule screen and then to the result screen, which can open the factory reset activity.
 * mSummary is read once in onCreate and is shared by the back, result and broadcast paths.
 */
package in.solralio.diagnose.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;

import in.solralio.diagnose.R;
import in.solralio.diagnose.api.response.QuoteResult;
import in.solralio.diagnose.api.response.SellQueryResult;
import in.solralio.diagnose.main.ui.GadgetNotFoundFragment;
import in.solralio.diagnose.main.ui.PickupResultFragment;
import in.solralio.diagnose.main.ui.PickupScheduleFragment;
import in.solralio.diagnose.main.ui.QuoteResultFragment;
import in.solralio.diagnose.main.ui.QuoteViaSmsFragment;
import in.solralio.diagnose.main.ui.SummaryFragment;
import in.solralio.diagnose.model.Overview;
import in.solralio.diagnose.model.Summary;

public class SummaryActivity extends BaseActivity implements QuoteResultFragment.OnPickupScheduleListener,
		PickupScheduleFragment.OnPickupScheduleResultListener, PickupResultFragment.OnFactoryResetClickListener,
		SummaryFragment.OnSummaryResultListener, QuoteViaSmsFragment.OnQuoteSendViaSmsListener {

	/**
	 * Set in onCreate before any fragment is added, so every fragment callback and backPressed can
	 * read its overview.
	 */
	private Summary mSummary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setNextButtonVisibility(View.INVISIBLE);
		setHelpButtonVisibility(View.INVISIBLE);
		mSummary = getIntent().getParcelableExtra("summary");
		// The fragment is added only on first creation: after recreation the fragment manager
		// restores whichever fragment was last in the container, and adding again would stack a
		// second SummaryFragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, SummaryFragment.newInstance(), "SummaryFragment").commit();
		}
	}

	@Override
	public void onHelpButtonClick() {

	}

	private void hideActionBar() {
		getSupportActionBar().hide();
	}

	@Override
	public void onPickupScheduledClick(QuoteResult quoteResult) {
		showPickupScheduleFragment(quoteResult);
	}

	@Override
	protected void backPressed() {
		// Going back leads to the check report only when the device was matched by the image
		// lookup; otherwise this method starts nothing.
		if (mSummary.getOverview().isDeviceFound()) {
			// The intent's own summary extra is forwarded here, not mSummary.
			Summary summary = getIntent().getParcelableExtra("summary");
			Intent intent = new Intent(getApplicationContext(), CheckReportActivity.class);
			intent.putExtra("summary", summary);
			startActivity(intent);
		}
	}

	@Override
	public void onPickupScheduleResult(SellQueryResult scheduleResult) {
		showPickupScheduleResultFragment(scheduleResult);
	}

	private void showPickupScheduleFragment(QuoteResult quoteResult) {

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, PickupScheduleFragment.newInstance(quoteResult),
						QuoteResultFragment.class.getSimpleName()).commit();
	}

	private void showPickupScheduleResultFragment(SellQueryResult scheduleResult) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, PickupResultFragment.newInstance(scheduleResult),
						QuoteResultFragment.class.getSimpleName()).commit();
	}

	/**
	 * Fills the display fields of the quote from the overview when there is one; the category name
	 * is always Mobile. It then serializes the whole QuoteResult with Gson, sends it as the
	 * quote_result extra of an implicit broadcast, and finishes this screen.
	 */
	public void broadcastIntent(QuoteResult result) {
		Overview overview = mSummary.getOverview();
		if (overview != null) {
			result.setCategoryName("Mobile");
			result.setProductName(overview.getModel());
			result.setProductImage(overview.getProductImgUrl());
		}
		String quoteResult = new Gson().toJson(result, QuoteResult.class);
		Intent intent = new Intent();
		intent.putExtra("quote_result", quoteResult);
		intent.setAction("in.solralio.SELL_QUERY_INTENT");
		sendBroadcast(intent);
		finish();
	}

	private void showQuoteResultFragment(QuoteResult quoteResult) {
		// The action bar is hidden from here on for the quote, SMS and not-found screens, and
		// nothing in this class shows it again.
		hideActionBar();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, QuoteResultFragment.newInstance(quoteResult),
						QuoteResultFragment.class.getSimpleName()).commit();
	}

	private void showQuoteViaSmsFragment(String summary) {
		hideActionBar();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, QuoteViaSmsFragment.newInstance(summary),
						"QuoteSmsFragment").commit();
	}

	@Override
	public void onSummaryResult(QuoteResult quoteResult) {
		// A launch-from-other flag equal to TRUE hands the quote back by broadcast and finishes;
		// any other value shows the quote on this screen.
		if (mSummary.getOverview().getLaunchFromOther() == TRUE) {
			broadcastIntent(quoteResult);
		} else {
			showQuoteResultFragment(quoteResult);
		}
	}

	@Override
	public void onSummaryPostNetworkError(String summary) {
		showQuoteViaSmsFragment(summary);
	}

	@Override
	public void onSmsQuoteSendResult() {

	}

	@Override
	public void onGadgetNotFoundError(String uId) {
		hideActionBar();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, GadgetNotFoundFragment.newInstance(uId),
						GadgetNotFoundFragment.class.getSimpleName()).commit();
	}

	@Override
	public void onFactoryResetClick() {
		Intent intent = new Intent(getApplicationContext(), FactoryResetActivity.class);
		startActivity(intent);
	}
}
