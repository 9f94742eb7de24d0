/*
 * Runs a screen check for dead pixels. Pressing the start button hides it and fills the container
 * with full-screen white. Three seconds later the fill turns black, and at six seconds a dialog
 * asks the user about dead pixels. The answer becomes a DiagnoseTest that is added to the Summary
 * from the intent, and the Summary is then passed on to the proximity screen. Each new color
 * fragment is added before the previous one is removed. onPause cancels any pending timers and
 * removes the dialog.
 */
package in.solralio.diagnose.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.ui.BaseFragment;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Summary;
import in.solralio.diagnose.utils.CommonConstants;

public class DeadPixelDetectActivity extends FragmentActivity implements View.OnClickListener, CommonConstants {
	private static final String DIALOG_TAG = "dialog_tag";
	/**
	 * The fill colors in display order; switchColorFragment wraps back to the first after the
	 * last.
	 */
	private static final int[] COLORS = {Color.WHITE,Color.BLACK};
	private static final String COLOR_FRAG_1 = "color_frag1";
	private static final String COLOR_FRAG_2 = "color_frag2";
	/**
	 * Index in COLORS of the next fill to show.
	 */
	private int mCurrentIndex;
	/**
	 * Tag for the next color fragment added; switchColorFragment alternates it between the two tag
	 * constants.
	 */
	private String mCurrentFragTag = COLOR_FRAG_1;
	private Handler mHandler;
	private Runnable mSwitchColorRunnable, mConfirmRunnable;
	private DiagnoseTest mDiagnoseTest;
	private Summary mSummary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dead_pixel_detect);
		mCurrentIndex = 0;
		View btnNext = findViewById(R.id.btn_start);
		btnNext.setOnClickListener(this);
	}

	private void switchColorFragment() {
		findViewById(R.id.container).setVisibility(View.VISIBLE);
		ColorFragment colorFragment = ColorFragment.newInstance(COLORS[mCurrentIndex]);
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_fade_in_center, 0).add(R.id.container, colorFragment, mCurrentFragTag).commit();
		// The tag flips, so the other tag names the fill shown before the one just added. The
		// first call adds white as COLOR_FRAG_1, finds no COLOR_FRAG_2, and sets the index to 1.
		// The second call adds black as COLOR_FRAG_2, removes the white COLOR_FRAG_1, and the
		// index goes from 2 back to 0. Both transactions are committed in this order, so the old
		// fill stays underneath until the new one is added.
		String fragTag = mCurrentFragTag == COLOR_FRAG_1 ? COLOR_FRAG_2 : COLOR_FRAG_1;
		ColorFragment fragment = (ColorFragment) getSupportFragmentManager().findFragmentByTag(fragTag);
		if(fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		}
		mCurrentFragTag = fragTag;
		mCurrentIndex = mCurrentIndex + 1;
		if(mCurrentIndex == COLORS.length) {
			mCurrentIndex = 0;
		}
	}
	
	/**
	 * Builds the record for this check. isSuccessfull becomes semiAutomatedResult, and the record
	 * is kept in mDiagnoseTest until launchNextActivity adds it.
	 */
	@SuppressLint("NewApi")
	private void onTestComplete(boolean isSuccessfull) {
		mDiagnoseTest = new DiagnoseTest();
		mDiagnoseTest.testId = ID_DEAD_PIXEL;
		mDiagnoseTest.testUniqueName = "dead_pixel";
		mDiagnoseTest.testName = "Dead Pixel on screen";
		mDiagnoseTest.testDescription = "Dead Pixel";
		mDiagnoseTest.semiAutomatedResult = isSuccessfull;
		mDiagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TYPE_TYPE_OTHER;
	}

	/**
	 * Must run after onTestComplete; otherwise mDiagnoseTest is null when it is added. The Summary
	 * is read again from this activity's intent, receives the record, and is forwarded to the
	 * proximity screen. finish keeps this screen out of the back stack.
	 */
	private void launchNextActivity() {
		mSummary = getIntent().getParcelableExtra("summary");
		mSummary.addTest(mDiagnoseTest);
		Intent intent = new Intent(getApplicationContext(), ProximitySensorActivity.class);
		intent.putExtra("summary", mSummary);
		startActivity(intent);
        finish();
	}
	
	/**
	 * super finishes this screen; the vibrator screen then starts with the intent's Summary,
	 * without this check's record.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(),
				VibratorTestActivity.class);
		intent.putExtra("summary", (Parcelable) getIntent().getParcelableExtra("summary"));
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Leftover fills from an earlier run are removed and the start button and first color are
		// set again, so a return to this screen begins at the button.
		ColorFragment fragment = (ColorFragment) getSupportFragmentManager().findFragmentByTag(COLOR_FRAG_1);
		if(fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		}
		fragment = (ColorFragment) getSupportFragmentManager().findFragmentByTag(COLOR_FRAG_2);
		if(fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		}
		findViewById(R.id.btn_start).setVisibility(View.VISIBLE);
		mCurrentIndex = 0;
	}
	
	@Override
	protected void onPause() {
		// Removing both runnables stops a color switch or the dialog from firing while the screen
		// is not visible.
		super.onPause();
		if(mHandler != null) {
			mHandler.removeCallbacks(mSwitchColorRunnable);
			mHandler.removeCallbacks(mConfirmRunnable);
		}
		DeadPixelConfirmFragment fragment = (DeadPixelConfirmFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
		if(fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Timeline from the click: the first fill shows at once, the second at 3000 ms, and the
	 * confirm dialog at 6000 ms, all on the main thread through mHandler.
	 */
	@Override
	public void onClick(View v) {
		v.setVisibility(View.GONE);
		switchColorFragment();
		mHandler = new Handler();
		mSwitchColorRunnable = new Runnable() {
			@Override
			public void run() {
				switchColorFragment();
			}
		};
		mHandler.postDelayed(mSwitchColorRunnable, 3000);
		mConfirmRunnable = new Runnable() {
			@Override
			public void run() {
				DeadPixelConfirmFragment fragment = DeadPixelConfirmFragment.newInstance();
				fragment.show(getSupportFragmentManager(), DIALOG_TAG);
			}
		};
		mHandler.postDelayed(mConfirmRunnable, 6000);
	}
	
	/**
	 * isPositive is true when the user pressed the dialog's negative button, which carries the
	 * btn_yes label. That answer stores a result of false; the btn_no button stores true.
	 */
	public void onUserRespose(boolean isPositive) {
		onTestComplete(!isPositive);
		launchNextActivity();
	}
	
	/**
	 * A non-cancelable dialog, so only its two buttons can close it and report an answer.
	 */
	public static class DeadPixelConfirmFragment extends DialogFragment implements DialogInterface.OnClickListener {
		public static DeadPixelConfirmFragment newInstance() {
			return new DeadPixelConfirmFragment();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setCancelable(false);
		}
		
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity()).setTitle(R.string.title_dead_pixel).setMessage(R.string.message_dead_pixel)
					.setPositiveButton(R.string.btn_no, this)
					.setCancelable(false)
					.setNegativeButton(R.string.btn_yes, this)
					.create();
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			((DeadPixelDetectActivity) getActivity()).onUserRespose(which == DialogInterface.BUTTON_NEGATIVE);
			dismiss();
		}
	}
	
	/**
	 * A full-size plain view painted with the color passed to newInstance. The color is kept in
	 * the fragment arguments so it is still there when the fragment is recreated.
	 */
	public static class ColorFragment extends BaseFragment {
		public static ColorFragment newInstance(int color) {
			ColorFragment fragment = new ColorFragment();
			Bundle args = new Bundle();
			args.putInt("color", color);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			View view = new ImageView(getActivity());
			view.setBackgroundColor(getArguments().getInt("color"));
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}
	}

}
