/*
 * Shows two tap-to-toggle grids, one of device defects and one of accessories, and hands the
 * answers to the hosting activity when the next button is pressed. onCreate builds the fixed test
 * lists, and onCreateView lays them out two cells per row with 2-pixel divider views. Every cell,
 * checkbox and label carries its DiagnoseTest in its tag, so the shared onClick can find both the
 * test and its checkbox. onClick writes manualResult straight into those DiagnoseTest objects and
 * records touched defects in mResultedTests; getAllTestList then appends the accessories before
 * the list goes to the listener, which onAttach requires the activity to implement.
 */
package in.solralio.diagnose.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.utils.CommonConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CommonConstants to use its ID_ constants unqualified; as the click listener of the
 * next button and of every grid view, it tells them apart by id, view type and tag.
 */
public class CheckReportFragment extends Fragment implements View.OnClickListener, CommonConstants {
	public static final String TAG = "report_fragment";

	/**
	 * Containers the grids are appended to; they are set in onCreateView just before the
	 * add*TableViews methods, which depend on them.
	 */
	private LinearLayout mDefectsTableLayout = null;
	private LinearLayout mAccessaryTableLayout = null;

	/**
	 * Defects for the upper grid, in display order; cells are taken from it in pairs.
	 */
	private List<DiagnoseTest> mDiagnoseTestList = null;
	/**
	 * Accessories for the lower grid; getAllTestList adds every one of them to the result, tapped
	 * or not.
	 */
	private List<DiagnoseTest> mAccessaryTests = null;
	/**
	 * Defects tapped at least once, in first-tap order; onClick checks contains before adding, and
	 * a later untick leaves the entry in with manualResult true.
	 */
	private List<DiagnoseTest> mResultedTests = null;

	/**
	 * Receiver of the final list; onAttach sets it from the activity, the setter below can replace
	 * it afterwards, and onDetach clears it.
	 */
	private OnNextButtonClickListener mOnNextButtonClickListener;

	public void setOnNextButtonClickListener(OnNextButtonClickListener listener) {
		mOnNextButtonClickListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fresh DiagnoseTest objects are made on every onCreate, so manualResult values set on
		// earlier objects are not reused here.
		mDiagnoseTestList = new ArrayList<DiagnoseTest>();
		// Defect entries set no diagnoseTestType or image; onClick treats every type other than
		// TEST_ACCESSARY as a defect.
		DiagnoseTest diagnoseTest = new DiagnoseTest();
		diagnoseTest.testId = ID_TEST_SCREEN_BROKEN;
		diagnoseTest.testUniqueName = "screen_broken";
		diagnoseTest.testName = "Screen Broken, Cracked or any Discoloration";
		mDiagnoseTestList.add(diagnoseTest);
		
		diagnoseTest = new DiagnoseTest();
		diagnoseTest.testId = ID_SUDDEN_SHUT_DOWN;
		diagnoseTest.testUniqueName = "sudden_shut_down";
		diagnoseTest.testName = "Sudden Shutdown or any other Software problem";
		mDiagnoseTestList.add(diagnoseTest);

		diagnoseTest = new DiagnoseTest();
		diagnoseTest.testId = ID_TEST_WATER_DAMAGE;
		diagnoseTest.testUniqueName = "water_damage";
		diagnoseTest.testName = "Water damage";
		mDiagnoseTestList.add(diagnoseTest);

		diagnoseTest = new DiagnoseTest();
		diagnoseTest.testId = ID_SHORT_BATTERY_DAMAGE;
		diagnoseTest.testUniqueName = "battery_damage";
		diagnoseTest.testName = "Short battery life";
		mDiagnoseTestList.add(diagnoseTest);

		diagnoseTest = new DiagnoseTest();
		diagnoseTest.testId = ID_CHARGING_ISSUE;
		diagnoseTest.testUniqueName = "charging_issue";
		diagnoseTest.testName = "Charging Issue";
		mDiagnoseTestList.add(diagnoseTest);

		diagnoseTest = new DiagnoseTest();
		diagnoseTest.testId = ID_CONNECTIVITY_ISSUE;
		diagnoseTest.testUniqueName = "connectivity_issue";
		diagnoseTest.testName = "Connectivity Issue During Call";
		mDiagnoseTestList.add(diagnoseTest);

		diagnoseTest = new DiagnoseTest();
		diagnoseTest.testId = ID_HOME_BUTTON;
		diagnoseTest.testUniqueName = "home_button";
		diagnoseTest.testName = "Home Button Issue";
		mDiagnoseTestList.add(diagnoseTest);

		diagnoseTest = new DiagnoseTest();
		diagnoseTest.testId = ID_POWER_BUTTON;
		diagnoseTest.testUniqueName = "power_button";
		diagnoseTest.testName = "Power Button Issue";
		mDiagnoseTestList.add(diagnoseTest);

		// Starts empty; only onClick and getAllTestList add to it.
		mResultedTests = new ArrayList<DiagnoseTest>();
		
		// Accessory entries carry TEST_ACCESSARY, which sends their clicks to the accessory branch
		// of onClick, and a drawable shown above the checkbox.
		mAccessaryTests = new ArrayList<DiagnoseTest>();
		diagnoseTest = new DiagnoseTest();
		diagnoseTest.testName = "Data cable";
		diagnoseTest.testId = ID_ACC_DATA_CABLE;
		diagnoseTest.testUniqueName = "data_cable";
		diagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TEST_ACCESSARY;
		diagnoseTest.testImageId = R.drawable.ic_accessary_cable;
		mAccessaryTests.add(diagnoseTest);

		diagnoseTest = new DiagnoseTest();
		diagnoseTest.testName = "Charger";
		diagnoseTest.testId = ID_ACC_CHARGER;
		diagnoseTest.testUniqueName = "charger";
		diagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TEST_ACCESSARY;
		diagnoseTest.testImageId = R.drawable.ic_accessary_charger;
		mAccessaryTests.add(diagnoseTest);

		diagnoseTest = new DiagnoseTest();
		diagnoseTest.testName = "Earphones";
		diagnoseTest.testId = ID_ACC_EARPHONE;
		diagnoseTest.testUniqueName = "earphone";
		diagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TEST_ACCESSARY;
		diagnoseTest.testImageId = R.drawable.ic_accessary_earphone;
		mAccessaryTests.add(diagnoseTest);

		diagnoseTest = new DiagnoseTest();
		diagnoseTest.testName = "Box";
		diagnoseTest.testId = ID_ACC_BOX;
		diagnoseTest.testUniqueName = "box";
		diagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TEST_ACCESSARY;
		diagnoseTest.testImageId = R.drawable.ic_accessary_box;
		mAccessaryTests.add(diagnoseTest);

		diagnoseTest = new DiagnoseTest();
		diagnoseTest.testName = "Valid Bill(India Purchase only)";
		diagnoseTest.testId = ID_ACC_BILL;
		diagnoseTest.testUniqueName = "bill";
		diagnoseTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TEST_ACCESSARY;
		diagnoseTest.testImageId = R.drawable.ic_accessary_bill;
		mAccessaryTests.add(diagnoseTest);
	}

	/**
	 * Returns the live list, not a copy, with every accessory once after the tapped defects.
	 * Accessories are included whether or not they were tapped.
	 */
	public List<DiagnoseTest> getAllTestList() {
		// Removing first keeps each accessory once at the end on repeated calls, e.g. after two
		// presses of next the list is still the touched defects followed by the five accessories.
		mResultedTests.removeAll(mAccessaryTests);
		mResultedTests.addAll(mAccessaryTests);
		return  mResultedTests;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_check_report,
				container, false);
		mDefectsTableLayout = (LinearLayout) rootView.findViewById(R.id.tableLayout);
		mAccessaryTableLayout = (LinearLayout) rootView.findViewById(R.id.tableAccessaries);
		// Both grids are rebuilt in code each time the view is created, from the lists made in
		// onCreate.
		addDefectsTableViews();
		addAccessaryTableViews();

		View btnNext = rootView.findViewById(R.id.btn_next);
		// Shares onClick with the grid views; its btn_next id is what routes the click to the
		// listener.
		btnNext.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Builds one defect cell: a vertical layout holding a checkbox above a label. The cell,
	 * checkbox and label carry the same DiagnoseTest tag and all call onClick, so a tap anywhere
	 * in the cell toggles the test. The checkbox gets the id report_check so onClick can find it
	 * with findViewById from the cell or from the label's parent, which here is the cell itself.
	 */
	private View createTableChildView(DiagnoseTest diagnoseTest){
		LinearLayout childLayout = new LinearLayout(getActivity());
		childLayout.setOrientation(LinearLayout.VERTICAL);
		childLayout.setGravity(Gravity.CENTER);
		childLayout.setTag(diagnoseTest);
		childLayout.setOnClickListener(this);

		CheckBox checkBox = new CheckBox(getActivity());
		checkBox.setButtonDrawable(R.drawable.ic_checkbox);
		checkBox.setGravity(Gravity.CENTER);
		checkBox.setId(R.id.report_check);
		checkBox.setOnClickListener(this);
		checkBox.setTag(diagnoseTest);
		childLayout.addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView label = new TextView(getActivity());
		label.setOnClickListener(this);
		label.setTag(diagnoseTest);
		label.setGravity(Gravity.CENTER);
		label.setPadding(10,10,10,10);
		label.setText(diagnoseTest.testName);
		label.setTextColor(getResources().getColor(R.color.green_font_color));
		// Unselected look; onClick swaps it for the selected background while the defect is
		// ticked.
		childLayout.setBackgroundResource(R.drawable.check_report_item_bg);
		LayoutParams linLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		childLayout.addView(label, linLayoutParam);

		return childLayout;
	}

	/**
	 * Builds one accessory cell: an image above a horizontal strip that holds the checkbox and
	 * label. Unlike a defect cell, the checkbox sits inside the strip rather than directly in the
	 * cell, which is why onClick tints the checkbox's parent, the strip, for accessories.
	 */
	private View createAccessaryTableChildView(DiagnoseTest diagnoseTest){
		LinearLayout childLayout = new LinearLayout(getActivity());
		childLayout.setOrientation(LinearLayout.VERTICAL);
		childLayout.setGravity(Gravity.CENTER);
		childLayout.setTag(diagnoseTest);
		childLayout.setOnClickListener(this);

		ImageView imageView = new ImageView(getActivity());
		// Not clickable, so a tap on the image reaches the cell's listener.
		imageView.setClickable(false);
		imageView.setImageResource(diagnoseTest.testImageId);
		// Zero height with weight 1 lets the image take whatever height of the cell the strip
		// leaves.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
		childLayout.addView(imageView, layoutParams );

		LinearLayout linLayout = new LinearLayout(getActivity());
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		linLayout.setPadding(10, 2, 2, 2);

		CheckBox checkBox = new CheckBox(getActivity());
		checkBox.setButtonDrawable(R.drawable.ic_checkbox);
		checkBox.setGravity(Gravity.CENTER);
		checkBox.setId(R.id.report_check);
		checkBox.setOnClickListener(this);
		checkBox.setTag(diagnoseTest);
		linLayout.addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView label = new TextView(getActivity());
		label.setEnabled(false);
		label.setOnClickListener(this);
		// A disabled label that is clickable would swallow taps; this keeps them going to the cell.
		label.setClickable(false);
		label.setTag(diagnoseTest);
		label.setGravity(Gravity.CENTER);
		label.setPadding(10,10,10,10);
		label.setText(diagnoseTest.testName);
		label.setTextColor(getResources().getColor(R.color.green_font_color));
		LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		linLayout.addView(label, linLayoutParam);

		childLayout.setBackgroundResource(R.drawable.check_report_item_bg);
		LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		childLayout.addView(linLayout, childLayoutParams);

		return childLayout;
	}

	/**
	 * Lays out defects two per row: each row follows a full-width 2-pixel divider and holds
	 * divider, cell, divider, cell, divider, each cell weighing 1 of a sum of 2. The row count
	 * rounds up, e.g. 8 tests give 8/2 + 0 = 4 rows and 7 tests would give 3 + 1 = 4.
	 */
	private void addDefectsTableViews() {
		LayoutParams linLayoutParam;
		int minHeight = getResources().getDimensionPixelSize(
				R.dimen.table_row_min_height);

		int loop = mDiagnoseTestList.size() / 2 + mDiagnoseTestList.size() % 2;

		// y is the index of the row's first test and advances by two per row.
		for (int row = 0, y = 0; row < loop; row++) {

			View view = new View(getActivity());
			setBgDrawable(view, new ColorDrawable(getResources().getColor(
					R.color.table_divider_color)));
			mDefectsTableLayout.addView(view, new LayoutParams(
					LayoutParams.MATCH_PARENT, 2));

			LinearLayout linLayout = new LinearLayout(getActivity());
			linLayout.setMinimumHeight(minHeight);
			linLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			linLayout.setWeightSum(2);
			linLayout.setOrientation(LinearLayout.HORIZONTAL);
			// One params object serves both cells of the row: width 0 and weight 1, so each takes
			// half.
			linLayoutParam = new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1);

			view = new View(getActivity());
			setBgDrawable(view, new ColorDrawable(getResources().getColor(
					R.color.table_divider_color)));
			// Vertical divider 2 pixels wide and one minimum row height tall.
			linLayout.addView(view, new LinearLayout.LayoutParams(2, minHeight));
			// Add child views
			linLayout.addView(createTableChildView(mDiagnoseTestList.get(y)), linLayoutParam);

			view = new View(getActivity());
			setBgDrawable(view, new ColorDrawable(getResources().getColor(
					R.color.table_divider_color)));
			linLayout.addView(view, new LinearLayout.LayoutParams(2, minHeight));
			// A second cell is added only when a test remains at y + 1; with 7 tests the last row
			// (y = 6) stops here with three children.
			if ((y + 1) <= (mDiagnoseTestList.size() - 1)) {
				linLayout.addView(createTableChildView(mDiagnoseTestList.get(y + 1)), linLayoutParam);

				view = new View(getActivity());
				setBgDrawable(view, new ColorDrawable(getResources().getColor(
						R.color.table_divider_color)));
				linLayout
						.addView(view, new LinearLayout.LayoutParams(2, minHeight));
			}

			mDefectsTableLayout.addView(linLayout);

			// After the last row the grid is closed with a bottom divider.
			if (row == loop - 1) {
				view = new View(getActivity());
				setBgDrawable(view, new ColorDrawable(getResources().getColor(
						R.color.table_divider_color)));
				mDefectsTableLayout.addView(view, new LayoutParams(
						LayoutParams.MATCH_PARENT, 2));

				// Fill an incomplete last row with an empty cell
				if (linLayout.getChildCount() == 3) {

					// Three children means divider, cell, divider; an empty weight-1 layout and a
					// divider bring it to five, so the lone cell stays half width and its right
					// border lines up with the rows above.
					linLayoutParam = new LinearLayout.LayoutParams(0,
							LayoutParams.MATCH_PARENT, 1);
					LinearLayout tLayout = new LinearLayout(getActivity());
					linLayout.addView(tLayout, linLayoutParam);

					view = new View(getActivity());
					setBgDrawable(view, new ColorDrawable(getResources()
							.getColor(R.color.table_divider_color)));
					linLayout.addView(view, new LinearLayout.LayoutParams(2,
							minHeight));

				}
			}
			y = y + 2;

		}
	}

	/**
	 * Same two-per-row layout as the defects, except that an odd last accessory gets a full-width
	 * row a third taller, with no empty filler cell.
	 */
	private void addAccessaryTableViews() {
		LayoutParams linLayoutParam;
		int minHeight = getResources().getDimensionPixelSize(
				R.dimen.table_row_min_height);

		int loop = mAccessaryTests.size() / 2 + mAccessaryTests.size() % 2;

		for (int row = 0, y = 0; row < loop; row++) {

			View view = new View(getActivity());
			setBgDrawable(view, new ColorDrawable(getResources().getColor(
					R.color.table_divider_color)));
			mAccessaryTableLayout.addView(view, new LayoutParams(
					LayoutParams.MATCH_PARENT, 2));

			LinearLayout linLayout = new LinearLayout(getActivity());
			// True only on a last row holding one test: with 5 accessories rows start at y = 0, 2,
			// 4, and only y = 4 equals size - 1.
			if(y == mAccessaryTests.size() - 1){
				// Grows the local minimum by a third, e.g. 90 px becomes 120 px, which also sizes
				// this row's vertical dividers; weight sum 1 lets the single weight-1 cell fill
				// the row.
				minHeight += minHeight/3;
				linLayout.setMinimumHeight(minHeight);
				linLayout.setWeightSum(1);
			}else {
				linLayout.setMinimumHeight(minHeight);
				linLayout.setWeightSum(2);
			}
			linLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			linLayout.setOrientation(LinearLayout.HORIZONTAL);

			view = new View(getActivity());
			setBgDrawable(view, new ColorDrawable(getResources().getColor(
					R.color.table_divider_color)));
			linLayout.addView(view, new LinearLayout.LayoutParams(2, minHeight));
			linLayoutParam = new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1);

			// Add child views
			linLayout.addView(createAccessaryTableChildView(mAccessaryTests.get(y)), linLayoutParam);

			view = new View(getActivity());
			setBgDrawable(view, new ColorDrawable(getResources().getColor(
					R.color.table_divider_color)));
			linLayout.addView(view, new LinearLayout.LayoutParams(2, minHeight));
			if ((y + 1) <= (mAccessaryTests.size() - 1)) {
				linLayout.addView(createAccessaryTableChildView(mAccessaryTests.get(y + 1)), linLayoutParam);

				view = new View(getActivity());
				setBgDrawable(view, new ColorDrawable(getResources().getColor(
						R.color.table_divider_color)));
				linLayout
						.addView(view, new LinearLayout.LayoutParams(2, minHeight));
			}

			mAccessaryTableLayout.addView(linLayout);

			if (row == loop - 1) {
				view = new View(getActivity());
				setBgDrawable(view, new ColorDrawable(getResources().getColor(
						R.color.table_divider_color)));
				mAccessaryTableLayout.addView(view, new LayoutParams(
						LayoutParams.MATCH_PARENT, 2));

			}
			y = y + 2;
		}
	}

	/**
	 * setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
	 * setBackgroundDrawable, and the annotation silences lint's new-API warning for the guarded
	 * call.
	 */
	@SuppressLint("NewApi")
	private void setBgDrawable(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach with a message naming the activity, rather than later when next is
		// pressed.
		try {
			mOnNextButtonClickListener = (OnNextButtonClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnNextButtonClickListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference once the fragment is detached.
		mOnNextButtonClickListener = null;
	}

	@Override
	public void onClick(View v) {

		// The next button is matched by id; every other view reaching here is a grid cell,
		// checkbox or label carrying a DiagnoseTest tag.
		if (v.getId() == R.id.btn_next) {
			mOnNextButtonClickListener.onNextButtonClick(getAllTestList());
		} else {
			DiagnoseTest diagnoseTest = (DiagnoseTest) v.getTag();
			View parentView = null;
			CheckBox checkBox = null;
			boolean isChecked;
			// A checkbox has already toggled itself before its listener runs, so its state is read
			// as is; a cell or label has not, so the checkbox is toggled here, found among the
			// cell's descendants or, for a label, through its parent.
			if(v instanceof CheckBox){
				checkBox = ((CheckBox) v) ;
				isChecked = checkBox.isChecked();
				parentView = (View) v.getParent();
			}else if(v instanceof LinearLayout){
				checkBox = ((CheckBox) v.findViewById(R.id.report_check));
				parentView = v;
				checkBox.setChecked(!checkBox.isChecked());
				isChecked = checkBox.isChecked();
			}else {
				checkBox = (CheckBox) ((View)v.getParent()).findViewById(R.id.report_check);
				parentView = (View) v.getParent();
				checkBox.setChecked(!checkBox.isChecked());
				isChecked = checkBox.isChecked();
			}
			// Defect: record the result, keep the test once in mResultedTests and switch the
			// cell's background; e.g. ticking gives manualResult false and the selected
			// background, unticking gives true and the plain one.
			if(diagnoseTest.diagnoseTestType != DiagnoseTest.DiagnoseTestType.TEST_ACCESSARY){
				// A checked defect means the manual test failed
				diagnoseTest.manualResult = !isChecked;
				if (!mResultedTests.contains(diagnoseTest)) {
					mResultedTests.add(diagnoseTest);
				}

				parentView.setBackgroundResource(diagnoseTest.manualResult ? R.drawable.check_report_item_bg
						: R.drawable.check_report_item_bg_selected);
			}else{
				// For accessories the checkbox's parent is the strip under the image, so only that
				// strip is tinted, and manualResult follows the tick directly.
				parentView = (View) checkBox.getParent();
				diagnoseTest.manualResult = isChecked;
				parentView.setBackgroundColor(diagnoseTest.manualResult ? getResources().getColor(R.color.color_bbd5aa) :
						getResources().getColor(android.R.color.transparent));
			}
		}
	}
	
	/**
	 * Host callback fired by the next button with the touched defects followed by all accessories.
	 */
	public interface OnNextButtonClickListener {
		public void onNextButtonClick(List<DiagnoseTest> list);
	}
}
