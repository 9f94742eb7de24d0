/*
 * Shows a splash for two seconds while requesting the latest quote for the device's ANDROID_ID. A
 * successful reply is stored in the static mQuoteResult, which the welcome screen receives here
 * and DiagnosisActivity reads later. The delay message is posted in onResume and removed in
 * onPause, so leaving during the splash cancels the move to the welcome screen. Returning starts a
 * fresh two-second wait.
 */
package in.solralio.diagnose.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;

import in.solralio.api.client.cache.type.DataType;
import in.solralio.api.client.exception.APIException;
import in.solralio.diagnose.R;
import in.solralio.diagnose.api.APIConstants;
import in.solralio.diagnose.api.BaseApiCallback;
import in.solralio.diagnose.api.request.LatestQuoteRequest;
import in.solralio.diagnose.api.response.LatestQuoteResult;
import in.solralio.diagnose.api.services.LatestQuoteService;

@SuppressLint("NewApi")
public class SplashActivity extends Activity implements APIConstants {
	private static final int SPLASH_DURATION = 2000;
	private static final int MESSAGE = 1000;
	private Handler handler = null;
	/**
	 * Static, so it outlives this activity; it stays null until a request succeeds.
	 */
	public static LatestQuoteResult mQuoteResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new DelayHandler(this);
		setContentView(R.layout.activity_splash);
		String deviceId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		LatestQuoteRequest request = new LatestQuoteRequest(deviceId);
		LatestQuoteService service = new LatestQuoteService();
		service.executeService(request, new BaseApiCallback<LatestQuoteResult>() {
			@Override
			public DataType getDBDataType() {
				return null;
			}

			@Override
			public void onSuccess(LatestQuoteResult latestQuoteResult) {
				mQuoteResult = latestQuoteResult;
			}

			@Override
			protected void failure(APIException exception) {

			}

			@Override
			public void onComplete() {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume starts a fresh SPLASH_DURATION wait, because onPause removed any earlier
		// pending message.
		handler.sendMessageDelayed(Message.obtain(handler, MESSAGE), SPLASH_DURATION);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without this, the welcome screen would start even after the user left the splash.
		handler.removeMessages(MESSAGE);
	}
	
	/**
	 * Static nested handler that reaches the activity only through the reference passed to its
	 * constructor.
	 */
	private static class DelayHandler extends Handler {
		private SplashActivity splashActivity;

		public DelayHandler(SplashActivity splashActivity) {
			super();
			this.splashActivity = splashActivity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the delay message acts. Whatever mQuoteResult holds at that moment is sent,
			// which is null if the quote request has not succeeded by then.
			if(msg.what == MESSAGE) {
				Intent intent = new Intent(this.splashActivity, WelcomeActivity.class);
				intent.putExtra("latestQuote", (Parcelable) mQuoteResult);
				this.splashActivity.startActivity(intent);
				// Finished so Back from the welcome screen leaves the app.
				this.splashActivity.finish();
			}
		}
	}
}
