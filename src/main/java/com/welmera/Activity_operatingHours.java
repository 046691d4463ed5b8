/*
 * Edits weekly opening hours for the list of Days entries received under the "dayslist" extra, and
 * returns the edited list as the result. The user picks one day or the all-days entry from a
 * dialog. Up to two shifts are set by tapping time fields, which open a time picker, and the day
 * can be marked closed. Submit checks the shift times and then writes them into dayslist through
 * setDaysValues, which reads positions 0 to 6 as Sunday to Saturday and refreshes the grid
 * adapter. Leaving by the close button or by back returns the list with RESULT_OK, while submit
 * only updates the grid.
 */
package com.welmera;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welmera.adapter.AddBusinessDaysGridAdapter;
import com.welmera.bean.Days;
import com.welmera.util.Config;
import com.welmera.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Activity_operatingHours extends ActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


	/**
	 * hour and minute hold the time the picker opens at: the current time at start, then the last
	 * parsed or picked value.
	 */
	private int hour;
	private int minute;

	private TextView selectday;
	private ImageView close_btn;
	private Button submit;
	private CheckBox closecheckbox;
	private GridView gridview;
	private LinearLayout timelayout;
	/**
	 * Labels for the day dialog. Index 0 is the all-days entry and 1 to 7 are Sunday to Saturday,
	 * so each index is one above the matching dayslist position.
	 */
	private ArrayList<String> days = new ArrayList<>();
	private AddBusinessDaysGridAdapter adapter;
	/**
	 * Positions 0 to 6 are read as Sunday to Saturday by setDaysValues, so the grid order and the
	 * submit mapping must agree.
	 */
	private ArrayList<Days> dayslist = new ArrayList<>();
	private TextView shift1from, shift1to, shift2from, shift2to;

	private CheckBox chk_ShiftClose;

	/**
	 * The shift field whose click opened the picker; timePickerListener writes the chosen time
	 * into it.
	 */
	private TextView currentTextview;

	ScrollView scrollView;

	/**
	 * Label chosen in the day dialog; submitdays and submitArabicDays match it against day names
	 * to find the positions to write.
	 */
	private String selectedday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operating_hour_day);
		getSupportActionBar().hide();
		initializeUI();
	}

	private void initializeUI() {
		close_btn = (ImageView) findViewById(R.id.close_btn);
		close_btn.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrollHours);
		selectday = (TextView) findViewById(R.id.selectday);
		selectday.setOnClickListener(this);

		shift1from = (TextView) findViewById(R.id.shift1from);
		shift2from = (TextView) findViewById(R.id.shift2from);
		shift1to = (TextView) findViewById(R.id.shift1to);
		shift2to = (TextView) findViewById(R.id.shift2to);

		chk_ShiftClose = (CheckBox) findViewById(R.id.chk_ShiftClose);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		chk_ShiftClose.setOnCheckedChangeListener(this);

		shift1from.setOnClickListener(this);

		// Shift 2 fields get their click listener here only if the second-shift checkbox starts
		// checked; otherwise onCheckedChanged attaches it once the box is checked.
		if (chk_ShiftClose.isChecked()) {
			shift2from.setOnClickListener(this);
			shift2to.setOnClickListener(this);
		}

		shift1to.setOnClickListener(this);

		days.add(getResources().getString(R.string.allday));

		days.add(getResources().getString(R.string.sunday));
		days.add(getResources().getString(R.string.monday));
		days.add(getResources().getString(R.string.tuesday));
		days.add(getResources().getString(R.string.wednesday));
		days.add(getResources().getString(R.string.thursday));
		days.add(getResources().getString(R.string.friday));
		days.add(getResources().getString(R.string.saturday));


		// All four shift fields start from the current hour and minute, which also become the
		// picker's starting time.
		final Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		Utils.updateTime(hour, minute, shift1from);
		Utils.updateTime(hour, minute, shift2from);
		Utils.updateTime(hour, minute, shift1to);
		Utils.updateTime(hour, minute, shift2to);

		gridview = (GridView) findViewById(R.id.gridview);

		closecheckbox = (CheckBox) findViewById(R.id.closecheckbox);
		timelayout = (LinearLayout) findViewById(R.id.timelayout);


		// Replaces the empty list with the caller's list; initializeDays fills it if it arrives
		// empty.
		dayslist = getIntent().getParcelableArrayListExtra("dayslist");
		Log.d("daylist_dialog", "" + dayslist);
		closecheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Utils.collapse(timelayout);
				} else {
					Utils.expand(timelayout);
				}
			}
		});
		// Must run after gridview and dayslist are set, since it builds the adapter from them, and
		// setDaysValues needs that adapter.
		initializeDays();

		//to compose default the focus on top of scroll view
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.close_btn:
				returnDaysAndFinish();
				break;
			case R.id.selectday:
				showdayDialog();
				break;
			case R.id.submit:
				// Each Utils check is bypassed when closecheckbox is checked, because a closed day
				// stores no times. The chain stops at the first failing pair and shows that pair's
				// toast, and the Shift 2 checks run only when the second shift is enabled.
				if (Utils.dateisgreater(shift1from.getText().toString(), shift1to.getText().toString(), 0) || closecheckbox.isChecked()) {
					if (chk_ShiftClose.isChecked()) {
						if (Utils.dateisgreaterTwo(shift1to.getText().toString(), shift1from.getText().toString(), shift2to.getText().toString(), shift2from.getText().toString(), 1) || closecheckbox.isChecked()) {
							if (Utils.dateisgreaterTwo(shift1to.getText().toString(), shift1from.getText().toString(), shift2to.getText().toString(), shift2from.getText().toString(), 2) || closecheckbox.isChecked()) {

								// The language key picks which set of day names selectedday is
								// matched against.
								if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en")) {
									submitdays();
								}else {
									submitArabicDays();
								}
							} else {
								Toast.makeText(this, "Shift 2 \"To:\" time must be greater than Shift 2 \"From:\" time", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, "Shift 2 \"From:\" time must be greater than Shift 1 \"To:\" time", Toast.LENGTH_LONG).show();
						}
					} else {
						if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en")) {
							submitdays();
						}else {
							submitArabicDays();
						}
					}
				} else {
					Toast.makeText(this, "Shift 1 \"To:\" time must be greater than Shift 1 \"From:\" time", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				// Only the four shift time fields reach this branch, so the cast to TextView
				// holds.
				currentTextview = (TextView) v;
				String selectedShiftTime = currentTextview.getText().toString();
				Log.v(Activity_operatingHours.class.getName(), selectedShiftTime);

				try {
					// Parses the field with the same pattern the picker writes; for example
					// 09:30PM gives hour 21 and minute 30. If parsing fails, the error is logged
					// and the previous hour and minute are used.
					SimpleDateFormat sdf = new SimpleDateFormat("hh:mma", Locale.getDefault());
					Date d = sdf.parse(selectedShiftTime);
					hour = d.getHours();
					minute = d.getMinutes();
				} catch (Exception e) {
					Log.e(Activity_operatingHours.class.getName(), e.toString());
				}


				// false asks for a 12-hour picker, and the chosen time comes back through
				// timePickerListener.
				new TimePickerDialog(this, timePickerListener, hour, minute, false).show();
				break;
		}
	}

	//------------- submit days arrayList according days name becz now day depend on selected language -----------------

	private void submitdays() {
		// Maps the English day name to its dayslist position, Sunday 0 to Saturday 6. Any value
		// matching no case falls to default and writes all seven positions.
		switch (selectedday) {
			case "Monday":
				setDaysValues(1);
				break;
			case "Tuesday":
				setDaysValues(2);
				break;
			case "Wednesday":
				setDaysValues(3);
				break;
			case "Thursday":
				setDaysValues(4);
				break;
			case "Friday":
				setDaysValues(5);
				break;
			case "Saturday":
				setDaysValues(6);
				break;
			case "Sunday":
				setDaysValues(0);
				break;
			default:
				setDaysValues(0);
				setDaysValues(1);
				setDaysValues(2);
				setDaysValues(3);
				setDaysValues(4);
				setDaysValues(5);
				setDaysValues(6);
				break;
		}
	}

	private void submitArabicDays() {
		// Same position mapping as submitdays, but for the escaped day names. A value matching no
		// case writes all seven positions.
		switch (selectedday) {
			case "\u0627\u0644\u0625\u062b\u0646\u064a\u0646":
				setDaysValues(1);
				break;
			case "\u0627\u0644\u062b\u0644\u0627\u062b\u0627\u0621":
				setDaysValues(2);
				break;
			case "\u0627\u0644\u0623\u0631\u0628\u0639\u0627\u0621":
				setDaysValues(3);
				break;
			case "\u0627\u0644\u062e\u0645\u064a\u0633":
				setDaysValues(4);
				break;
			case "\u0627\u0644\u062c\u0645\u0639\u0629":
				setDaysValues(5);
				break;
			case "\u0627\u0644\u0633\u0628\u062a":
				setDaysValues(6);
				break;
			case "\u0627\u0644\u0623\u062d\u062f":
				setDaysValues(0);
				break;
			default:
				setDaysValues(0);
				setDaysValues(1);
				setDaysValues(2);
				setDaysValues(3);
				setDaysValues(4);
				setDaysValues(5);
				setDaysValues(6);
				break;
		}
	}

	/**
	 * position is a dayslist index from 0 to 6, so the list must hold at least seven entries.
	 */
	private void setDaysValues(int position) {
		// A closed day gets isopen false, the closed label and empty strings for both shifts.
		if (closecheckbox.isChecked()) {
			dayslist.get(position).isopen = false;
			dayslist.get(position).openclose = getString(R.string.closed);
			dayslist.get(position).shift1from = "";
			dayslist.get(position).shift1to = "";
			dayslist.get(position).shif2from = "";
			dayslist.get(position).shif2to = "";
			adapter.notifyDataSetChanged();
		}
		else {

			// An open day takes the Shift 1 text as shown. Shift 2 is stored only when
			// chk_ShiftClose is checked and is cleared to empty strings otherwise.
			dayslist.get(position).isopen = true;
			dayslist.get(position).openclose = getString(R.string.open);
			dayslist.get(position).shift1from = shift1from.getText().toString();
			dayslist.get(position).shift1to = shift1to.getText().toString();
			if (chk_ShiftClose.isChecked()) {

				dayslist.get(position).isSecondShift = true;
				dayslist.get(position).shif2from = shift2from.getText().toString();
				dayslist.get(position).shif2to = shift2to.getText().toString();
			} else {
				dayslist.get(position).isSecondShift = false;
				dayslist.get(position).shif2from = "";
				dayslist.get(position).shif2to = "";
			}

			adapter.notifyDataSetChanged();
		}
	}

	private void showdayDialog() {
		// Copies the labels into an array for the single-choice list and preselects the current
		// selection, or the first entry when none matches.
		if (days.size() != 0) {
			final String[] arr = new String[days.size()];
			for (int i = 0; i < days.size(); i++) {
				arr[i] = days.get(i);
			}
			int index = 0;
			if (selectedday != null) {
				for (int i = 0; i < days.size(); i++) {
					if (selectedday == days.get(i)) {
						index = i;
						break;
					}
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_day);
			builder.setSingleChoiceItems(arr, index, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int index) {
					// The dialog index is a days index, where 0 is the all-days entry, not a
					// dayslist position.
					selectedday = days.get(index);
					selectday.setText(arr[index]);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * A non-empty incoming list is shown as given. Otherwise seven closed days with empty times
	 * are created, Sunday first, as submit maps the days.
	 */
	private void initializeDays() {
		// Starts the selection on the all-days label before any dialog choice is made.
		selectedday = getResources().getString(R.string.allday);
		if (dayslist.size() > 0) {
			Log.e("###", "" + dayslist);
			adapter = new AddBusinessDaysGridAdapter(this, dayslist);
			gridview.setAdapter(adapter);
		}else {
			Days dayMonday = new Days(getResources().getString(R.string.monday), "", "", "", "", false, getResources().getString(R.string.closed), false);
			dayslist.add(dayMonday);
			Days dayTuesday = new Days(getResources().getString(R.string.tuesday), "", "", "", "", false, getResources().getString(R.string.closed), false);
			dayslist.add(dayTuesday);
			Days dayWednesday = new Days(getResources().getString(R.string.wednesday), "", "", "", "", false, getResources().getString(R.string.closed), false);
			dayslist.add(dayWednesday);
			Days dayThursday = new Days(getResources().getString(R.string.thursday), "", "", "", "", false, getResources().getString(R.string.closed), false);
			dayslist.add(dayThursday);
			Days dayFriday = new Days(getResources().getString(R.string.friday), "", "", "", "", false, getResources().getString(R.string.closed), false);
			dayslist.add(dayFriday);
			Days daySaturday = new Days(getResources().getString(R.string.saturday), "", "", "", "", false, getResources().getString(R.string.closed), false);
			dayslist.add(daySaturday);
			Days daySunday = new Days(getResources().getString(R.string.sunday), "", "", "", "", false, getResources().getString(R.string.closed), false);
			// Monday to Saturday were added at positions 0 to 5. Inserting Sunday at 0 shifts them
			// to 1 to 6, which matches the submit mapping.
			dayslist.add(0, daySunday);
			adapter = new AddBusinessDaysGridAdapter(this, dayslist);
			gridview.setAdapter(adapter);
		}
	}

	// sets the picked time on the currently selected shift field
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			// Keeps the choice so the picker reopens at this time if the next field's text fails
			// to parse.
			hour = selectedHour;
			minute = selectedMinute;

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, selectedHour);
			cal.set(Calendar.MINUTE, selectedMinute);

			// Formats the choice with the pattern the click branch parses; for example 14:05
			// becomes 02:05PM in an English locale.
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mma", Locale.getDefault());
			String hourString = sdf.format(new Date(cal.getTimeInMillis()));

			// Rewrites dotted day-period markers into the undotted form before the text is shown.
			hourString = hourString.replace("a.m.", "am").replace("p.m.", "pm").replace("A.M.", "AM").replace("P.M", "PM");
			currentTextview.setText(hourString);
		}
	};


	private void returnDaysAndFinish() {
		// Reuses the launching intent, so the edited list goes back under the same dayslist key it
		// arrived with.
		Intent intent = getIntent();
		intent.putParcelableArrayListExtra("dayslist", dayslist);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back acts like the close button, so edits are returned rather than dropped.
		returnDaysAndFinish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only chk_ShiftClose uses this listener, since closecheckbox has its own. Disabled views
		// get no clicks, so the listeners added when the box is checked need not be removed on
		// uncheck, and grey text marks the fields inactive.
		if (isChecked) {
			shift2from.setEnabled(true);
			shift2to.setEnabled(true);
			shift2from.setOnClickListener(this);
			shift2to.setOnClickListener(this);

			shift2from.setTextColor(getResources().getColor(android.R.color.black));
			shift2to.setTextColor(getResources().getColor(android.R.color.black));
		} else {
			shift2from.setEnabled(false);
			shift2to.setEnabled(false);
			shift2from.setTextColor(getResources().getColor(android.R.color.darker_gray));
			shift2to.setTextColor(getResources().getColor(android.R.color.darker_gray));
		}
	}
}
