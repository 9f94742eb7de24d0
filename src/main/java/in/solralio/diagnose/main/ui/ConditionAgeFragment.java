/*
 * Collects two choices from radio buttons on a scrolling page: a device condition mapped to
 * DeviceCondition and an age mapped to a fixed label string. onCreateView keeps the scroll view
 * and the age group, onActivityCreated applies a font from assets and wires listeners, and
 * onCheckedChanged stores each choice for getCondition and getAge to return. Picking a condition
 * also scrolls the page. Both getters return null until a matching button has been checked.
 */
package in.solralio.diagnose.main.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import in.solralio.diagnose.R;

public class ConditionAgeFragment extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	public static final String TAG = "ConditionAgeFragment";
	private RadioGroup mAgeRadioGroup;
	private ScrollView mScrollView;
	/**
	 * Holds one of the four label strings set in onCheckedChanged.
	 */
	private String mAge;

	public enum DeviceCondition {
		Flawless, Good, Bad
	};
	private DeviceCondition mCondition;

	/**
	 * The arguments bundle is empty but attached, so getArguments returns a bundle rather than
	 * null.
	 */
	public static ConditionAgeFragment newInstance() {
		ConditionAgeFragment fragment = new ConditionAgeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout root is a ScrollView, kept so onCheckedChanged can scroll it.
		mScrollView = (ScrollView) inflater.inflate(
				R.layout.fragment_condition_age, container, false);
		mAgeRadioGroup = (RadioGroup) mScrollView.findViewById(R.id.radioGroupAge);

		return mScrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so getView returns the inflated scroll view here.
		View rootView = getView();
		View v;
		// Loaded from assets on each call; the file must exist under this exact name or creating
		// the typeface fails.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"ROBOTOSLAB-LIGHT.TTF");

		// Text views forward their clicks to the radio button stored in their tag
		RadioButton radioButton;
		radioButton = (RadioButton) rootView.findViewById(R.id.radioOne);
		radioButton.setOnCheckedChangeListener(this);
		radioButton.setTypeface(tf);
		v = rootView.findViewById(R.id.radioOneText1);
		v.setTag(radioButton);
		v.setOnClickListener(this);
		v = rootView.findViewById(R.id.radioOneText2);
		v.setTag(radioButton);
		v.setOnClickListener(this);

		radioButton = (RadioButton) rootView.findViewById(R.id.radioTwo);
		radioButton.setOnCheckedChangeListener(this);
		radioButton.setTypeface(tf);
		v = rootView.findViewById(R.id.radioTwoText1);
		v.setTag(radioButton);
		v.setOnClickListener(this);
		v = rootView.findViewById(R.id.radioTwoText2);
		v.setTag(radioButton);
		v.setOnClickListener(this);
		v = rootView.findViewById(R.id.radioTwoText3);
		v.setTag(radioButton);
		v.setOnClickListener(this);

		radioButton = (RadioButton) rootView.findViewById(R.id.radioThree);
		radioButton.setOnCheckedChangeListener(this);
		radioButton.setTypeface(tf);
		v = rootView.findViewById(R.id.radioThreeText1);
		v.setTag(radioButton);
		v.setOnClickListener(this);
		v = rootView.findViewById(R.id.radioThreeText2);
		v.setTag(radioButton);
		v.setOnClickListener(this);
		v = rootView.findViewById(R.id.radioThreeText3);
		v.setTag(radioButton);
		v.setOnClickListener(this);

		// Age buttons have no companion text views, so only their checked state is listened to.
		radioButton = (RadioButton) rootView.findViewById(R.id.radioAgeOpt1);
		radioButton.setOnCheckedChangeListener(this);
		radioButton.setTypeface(tf);

		radioButton = (RadioButton) rootView.findViewById(R.id.radioAgeOpt2);
		radioButton.setOnCheckedChangeListener(this);
		radioButton.setTypeface(tf);

		radioButton = (RadioButton) rootView.findViewById(R.id.radioAgeOpt3);
		radioButton.setOnCheckedChangeListener(this);
		radioButton.setTypeface(tf);

		radioButton = (RadioButton) rootView.findViewById(R.id.radioAgeOpt4);
		radioButton.setOnCheckedChangeListener(this);
		radioButton.setTypeface(tf);

	}

	@Override
	public void onClick(View v) {
		Object o = v.getTag();
		// performClick on an already checked radio button leaves it checked, so tapping the text
		// of the current choice fires no onCheckedChanged.
		if (o != null && (o instanceof RadioButton)) {
			((RadioButton) o).performClick();
		}
	}

	public String getAge() {
		return mAge;
	}

	public DeviceCondition getCondition() {
		return mCondition;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only the button being checked sets its value; the one the group unchecks keeps quiet.
		if (!isChecked) {
			return;
		}
		// Condition choices also scroll to the age group's bottom edge, measured in its parent;
		// age choices only store the label.
		int l_clickedButtonId = buttonView.getId();

		if (l_clickedButtonId == R.id.radioOne) {
			mCondition = DeviceCondition.Flawless;
			mScrollView.scrollTo(0, mAgeRadioGroup.getBottom());
		} else if (l_clickedButtonId == R.id.radioTwo) {
			mCondition = DeviceCondition.Good;
			mScrollView.scrollTo(0, mAgeRadioGroup.getBottom());
		} else if (l_clickedButtonId == R.id.radioThree) {
			mCondition = DeviceCondition.Bad;
			mScrollView.scrollTo(0, mAgeRadioGroup.getBottom());
		} else if (l_clickedButtonId == R.id.radioAgeOpt1) {
			mAge = "0M-3M";
		} else if (l_clickedButtonId == R.id.radioAgeOpt2) {
			mAge = "3M-6M";
		} else if (l_clickedButtonId == R.id.radioAgeOpt3) {
			mAge = "6M-11M";
		} else if (l_clickedButtonId == R.id.radioAgeOpt4) {
			mAge = "11M-50Y";
		}
	}
}
