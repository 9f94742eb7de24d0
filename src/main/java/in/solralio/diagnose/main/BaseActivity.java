/*
 * Base class for the diagnosis step screens. It replaces the action bar content with a custom view
 * that shows a title, progress text and a help button, and it routes the up arrow into back
 * handling. Subclasses get helpers to toggle a help fragment and to show a skip confirmation
 * dialog. They must implement onHelpButtonClick, which is wired to the help view, and backPressed,
 * which runs only when back leaves the screen. ConfirmAlertFragment sends its button clicks to
 * whichever parent fragment or activity implements DialogInterface.OnClickListener, which is how
 * subclasses receive the user's skip choice.
 */
package in.solralio.diagnose.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.ui.HelpFragment;
import in.solralio.diagnose.utils.CommonConstants;

public abstract class BaseActivity extends AppCompatActivity
					implements CommonConstants {
	
	/*
	 * Reference to progress text in app title bar
	 */
	private TextView mTxtProgress = null;
	/**
	 * Bound to the click listener that calls onHelpButtonClick, and shown or hidden by
	 * setHelpButtonVisibility.
	 */
	private TextView mTxtNext = null;
	private TextView mTxtTitle = null;
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * Customise the ActionBar with description and progress text
		 */
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			// Inflated with no parent because setCustomView attaches the view with its own layout
			// params below.
			View view = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_view, null);
			mTxtProgress = (TextView) view.findViewById(R.id.txtProgress);
			mTxtNext = (TextView) view.findViewById(R.id.txtNext);
			mTxtTitle = (TextView) view.findViewById(R.id.txtTitle);
			mTxtTitle.setText(getTitle());
			mTxtNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onHelpButtonClick();
				}
			});
			// Uses the standard material action bar height so the custom view fills the bar
			// vertically.
			int height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
			ActionBar.LayoutParams abParam = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, height);
			getSupportActionBar().setCustomView(view,abParam);
		}
	}

	/**
	 * Set the text on actionbar
	 * @param progressText
	 */
	public void setProgressText(String progressText){
		mTxtProgress.setText(progressText);
	}
	
	public void setAbTitle(String title){
		mTxtTitle.setText(title);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;
		// Makes the up arrow behave exactly like the hardware back key, including the backPressed
		// hook.
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
			isHandled = true;
		}else{
			isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back that only closes a screen on the back stack (help, the camera) stays on this step.
		boolean closesStackedScreen = getSupportFragmentManager().getBackStackEntryCount() > 0;
		// The count is read before super because super pops the back stack and changes it. With
		// help open the count is 1, so super closes help and backPressed is skipped. With a count
		// of 0, super finishes the activity and backPressed opens the previous step.
		super.onBackPressed();
		if (!closesStackedScreen)
			backPressed();
	}
	
	/**
	 * Change the visibility of the help button
	 * @param visibility
	 */
	public void setHelpButtonVisibility(int visibility){
		if(mTxtNext != null){
			mTxtNext.setVisibility(visibility);
		}
	}
	
	/**
	 * Change the visibility of the next button
	 * @param visibility
	 */
	public void setNextButtonVisibility(int visibility){
		// Looks up the button in the subclass layout, so the call does nothing on screens whose
		// layout has no btn_next.
		View view = findViewById(R.id.btn_next);
		if(view != null){
			view.setVisibility(visibility);
		}
	}
	
	/**
	 * Show alert dialog for skipping of input/output test
	 * @param fragTag: dialog fragment tag
	 * @param title: dialog title
	 * @param message: dialog message
	 * @param posButton: positive button text
	 * @param negButton: negative button text
	 */
	protected void showTestSkipWarnAlert(String fragTag,int title,int message,
			int posButton, int negButton) {
		// Resource ids are resolved to strings now, so the dialog reads plain text from its
		// arguments.
		final Bundle bundle = new Bundle();
		bundle.putString(ConfirmAlertFragment.ARG_TITLE,getString(title));
		bundle.putString(ConfirmAlertFragment.ARG_MESSAGE,getString(message));
		bundle.putString(ConfirmAlertFragment.ARG_POS_BUTTON, getString(posButton));
		bundle.putString(ConfirmAlertFragment.ARG_NEG_BUTTON, getString(negButton));
		ConfirmAlertFragment frag = ConfirmAlertFragment.getInstance(bundle);
		frag.show(getSupportFragmentManager(),fragTag);
	}
	
	protected void showHelpFragment(int container,String fileName) {
		// Works as a toggle. If a help fragment is already present, popping the back stack closes
		// it. Otherwise it is added under the tag "help" with a back stack entry, which lets back
		// close it and lets onBackPressed count it.
		HelpFragment fragment = (HelpFragment) getSupportFragmentManager().findFragmentByTag("help");
		if (fragment != null) {
			getSupportFragmentManager().popBackStack();
		} else {
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.push_down_in, R.anim.push_down_out,
							R.anim.push_up_in, R.anim.push_up_out)
					.add(container, HelpFragment.getInstance(fileName), "help").addToBackStack("help")
					.commit();
		}
	}



	/**
	 * This method is called when back is pressed
	 * This should be handled by derived class
	 */
	protected abstract void backPressed();
	/**
	 * Handler of the help button clicked
	 */
	public abstract void onHelpButtonClick();
	
	/**
	 * Alert dialog shown when use wants to exit from app
	 *
	 */
	@SuppressLint("ValidFragment")
	private static class ConfirmExitFragment extends DialogFragment 
				implements DialogInterface.OnClickListener{
		/**
		 * Return new instance of the fragment
		 */
		public static ConfirmExitFragment newInstance() {
			return new ConfirmExitFragment();
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.title_confirm_exit)
					.setMessage(R.string.message_confirm_exit)
					.setPositiveButton(R.string.btn_yes,this)
					.setNegativeButton(R.string.btn_no,this)
					.create();
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Yes clears the activities above WelcomeActivity if it is already in the task. No
			// only dismisses the dialog.
			if(which == DialogInterface.BUTTON_POSITIVE){
				Intent intent = new Intent(getActivity().getApplicationContext(),WelcomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}
	
	public static class ConfirmAlertFragment extends DialogFragment{
		
		public static final String ARG_TITLE = "title";
		public static final String ARG_MESSAGE = "description";
		public static final String ARG_POS_BUTTON = "pos_button";
		public static final String ARG_NEG_BUTTON = "neg_button";
		/**
		 * Set in onAttach, before onCreateDialog runs, so both dialog buttons can use it.
		 */
		private DialogInterface.OnClickListener mOnClickListener;
		
		public static ConfirmAlertFragment getInstance(Bundle args){
			ConfirmAlertFragment frag = new ConfirmAlertFragment();
			frag.setArguments(args);
			return frag;
		}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			
			// A parent fragment that implements the listener takes priority over the activity. If
			// neither implements it, attaching throws, so the mistake shows up as soon as the
			// dialog is shown.
			if(getParentFragment() != null && getParentFragment() instanceof 
					DialogInterface.OnClickListener)
				mOnClickListener = (DialogInterface.OnClickListener) getParentFragment();
			else if (activity instanceof DialogInterface.OnClickListener)
				mOnClickListener = (DialogInterface.OnClickListener)activity;
			else
				throw new ClassCastException(activity.toString() 
							+ " must implement DialogInterface.OnClickListener");
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Both buttons share one listener, so receivers tell them apart by the which argument,
			// for example BUTTON_POSITIVE for skip.
			final Bundle args = getArguments();
			return new AlertDialog.Builder(getActivity())
			.setTitle(args.getString(ARG_TITLE))
			.setMessage(args.getString(ARG_MESSAGE))
			.setPositiveButton(args.getString(ARG_POS_BUTTON), mOnClickListener)
			.setNegativeButton(args.getString(ARG_NEG_BUTTON), mOnClickListener)
			.create();
		}
		
	}

}
