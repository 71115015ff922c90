/*
 * Gives OptionsActivity a launcher-like intent, types a delay, presses OK and checks the value
 * both returned and saved. A delay above 9 becomes 9, one below 1 becomes 1, and text that is not
 * a number becomes 3 rather than the incoming 5.
 */
package org.jalvirex.redcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	@Test
	public void delayIsKeptBetweenOneAndNineAndSavedAndReturned() {
		String[][] cases = { { "15", "9" }, { "0", "1" }, { "soon", "3" } };
		for (String[] c : cases) {
			Intent intent = new Intent().putExtra("jalvirex_language", "ru").putExtra("play_sound", true)
					.putExtra("next_question", true).putExtra("next_question_delay", 5).putExtra("question_qty", 12);
			OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
			// The incoming language code selects its spinner entry, and question_qty is shown as
			// the size of the database.
			assertEquals("Russian", ((Spinner) options.findViewById(R.id.language_spinner)).getSelectedItem());
			assertEquals("Database has 12 questions", JalvirexActivityTest.text(options, R.id.questionqty_tv));
			assertEquals("Version: 1.0", JalvirexActivityTest.text(options, R.id.version_tv));
			assertEquals("5", JalvirexActivityTest.text(options, R.id.next_question_delay_et));

			((EditText) options.findViewById(R.id.next_question_delay_et)).setText(c[0]);
			options.findViewById(R.id.OKbtn).performClick();
			Intent result = shadowOf(options).getResultIntent();
			// OK returns result code 100 with the language as a code, and also saves the settings
			// and clears first_run in the default preferences.
			assertEquals(100, shadowOf(options).getResultCode());
			assertEquals(Integer.parseInt(c[1]), result.getIntExtra("next_question_delay", 0));
			assertEquals("ru", result.getStringExtra("options_language"));

			SharedPreferences prefs = JalvirexActivityTest.prefs();
			assertEquals(Integer.parseInt(c[1]), prefs.getInt("next_question_delay", 0));
			assertEquals("ru", prefs.getString("selected_language", ""));
			assertFalse(prefs.getBoolean("first_run", true));
		}
	}
}
