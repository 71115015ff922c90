/*
 * Lets the user pick a topic section from a spinner labeled in the chosen language and toggle
 * starred mode, then returns the choice to the caller. The starting language, position and starred
 * flag come from the intent extras. Pressing OK stores the position and flag in the default
 * preferences, requests a backup, and finishes with result code 101 carrying the same two values.
 * An inner adapter draws both the spinner and its drop-down rows with a font loaded from assets.
 */
package org.jalvirex.redcat;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

public class TopicActivity extends Activity {

	Spinner topic_spinner;
	Button OKbtn;
	CheckBox starred_cb;
	
	/**
	 * Defaults used when the activity is started with no extras: the first section, English names
	 * and starred mode off.
	 */
	int spinnerPosition = 0;
	String selected_language = "en";
	String[] sections_section_name;
	boolean starred_mode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic);

		// Get data from previus activity
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			selected_language = extras.getString("jalvirex_language");
			// getInt gives 0 and getBoolean false when the key is missing, matching the field
			// defaults.
			spinnerPosition = extras.getInt("jalvirex_section_id");
			starred_mode = extras.getBoolean("starred_mode");
		}

		// Initialize elements
		topic_spinner = (Spinner) findViewById(R.id.topic_spinner);
		
		// Each language code picks its own name array and prompt; a code other than az, en or ru
		// leaves sections_section_name null.
		if (selected_language.equals("az")) {
			topic_spinner.setPromptId(R.string.topic_prompt_az);
			sections_section_name = getResources().getStringArray(R.array.sections_section_name_az);
		}
		else if (selected_language.equals("en")) {
			topic_spinner.setPromptId(R.string.topic_prompt_en);
			sections_section_name = getResources().getStringArray(R.array.sections_section_name_eng);
		}
		else if (selected_language.equals("ru")) {
			topic_spinner.setPromptId(R.string.topic_prompt_ru);
			sections_section_name = getResources().getStringArray(R.array.sections_section_name);
		}
		
		MyAdapter adapter = new MyAdapter(TopicActivity.this, R.layout.row, sections_section_name);
		topic_spinner.setAdapter(adapter);
		// Opens the spinner on the caller's current section; the position must be a valid index
		// into the chosen array.
		topic_spinner.setSelection(spinnerPosition);

		starred_cb = (CheckBox) findViewById(R.id.starred_cb);

		starred_cb.setChecked(starred_mode);
		starred_cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Remember the starred mode choice
				starred_mode = starred_cb.isChecked();
			}
		});

		OKbtn = (Button) findViewById(R.id.OKbtn);
		OKbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Both values are taken from the widgets at press time, and these are what gets
				// saved and returned.
				spinnerPosition = topic_spinner.getSelectedItemPosition();
				starred_mode = starred_cb.isChecked();

				// Save topic
				BackupManager backupManager = new BackupManager(getBaseContext());
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("topic_section_id", spinnerPosition);
				editor.putBoolean("starred_mode", starred_mode);
				// commit writes synchronously, so the stored values are in place before the backup
				// request is made.
				editor.commit();
				backupManager.dataChanged();

				Intent data = new Intent(getApplicationContext(), JalvirexActivity.class);
				data.putExtra("topic_section_id", spinnerPosition);
				data.putExtra("starred_mode", starred_mode);
				// The caller gets code 101 and the two values as extras, under the same keys used
				// in the preferences.
				setResult(101, data);
				finish();
			}
		});
	}

	public class MyAdapter extends ArrayAdapter<String> {
		/**
		 * Loaded once per adapter and shared by every row it builds.
		 */
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf");

		public MyAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			// Both the closed spinner and its drop-down list go through getCustomView, so both
			// show the same row layout and font.
			return getCustomView(position, cnvtView, prnt);
		}
	 
		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}
	 
		public View getCustomView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call, and its text is taken by position from the
			// activity's sections_section_name, the same array handed to the constructor.
			View mySpinner = inflater.inflate(R.layout.row, parent, false);

			TextView main_text = (TextView) mySpinner.findViewById(R.id.topic_name);
			main_text.setTypeface(type);
			main_text.setText(sections_section_name[position]);
	 
			return mySpinner;
		}
	}
}
