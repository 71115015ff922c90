/*
 * Checks that the Database activity, once built with a context, counts its sections from the
 * English names array and loads as many Azerbaijani names.
 */
package org.jalvirex.redcat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void readsTheSectionsOnceItHasAContext() {
		Database database = Robolectric.buildActivity(Database.class).setup().get();
		assertEquals(database.getResources().getStringArray(R.array.sections_section_name_eng).length, database.section_qty);
		assertEquals(database.section_qty, database.sections_section_name_az.length);
	}
}
