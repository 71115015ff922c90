package org.jalvirex.redcat;

import android.app.Activity;

/**
 * Holds per-language section name arrays and counts sections from the unsuffixed array, which all
 * three are assumed to match in length.
 */
public class Database extends Activity{
	int section_qty = 0;
	int question_qty = 0;
	int answer_qty = 0;
	
	String[] sections_section_name = getResources().getStringArray(R.array.sections_section_name);

	String[] sections_section_name_az = getResources().getStringArray(R.array.sections_section_name_az);
	String[] sections_section_name_eng = getResources().getStringArray(R.array.sections_section_name_eng);

	public Database() {
		section_qty = getResources().getStringArray(R.array.sections_section_name).length;
	}
	
}
