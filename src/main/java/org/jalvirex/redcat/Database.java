package org.jalvirex.redcat;

import android.app.Activity;
import android.os.Bundle;

/**
 * Holds per-language section name arrays and counts sections from the unsuffixed array, which all
 * three are assumed to match in length.
 */
public class Database extends Activity{
	int section_qty = 0;
	int question_qty = 0;
	int answer_qty = 0;
	
	String[] sections_section_name;

	String[] sections_section_name_az;
	String[] sections_section_name_eng;

	// Resources can be read only once the activity has its context, so not in a constructor.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sections_section_name = getResources().getStringArray(R.array.sections_section_name);
		sections_section_name_az = getResources().getStringArray(R.array.sections_section_name_az);
		sections_section_name_eng = getResources().getStringArray(R.array.sections_section_name_eng);
		section_qty = getResources().getStringArray(R.array.sections_section_name).length;
	}
	
}
