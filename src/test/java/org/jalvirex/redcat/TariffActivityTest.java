/*
 * Tests the fee calculator opened from the main screen's tariff button, reading the insurance and
 * total texts after each change. select sets a spinner and then idles the main looper so the
 * selection is handled. type only sets text, and the sums are read at once, so text changes update
 * them without a looper step. Each test starts a fresh screen with the defaults checked in the
 * first test, whose fixed fees add to 50.00.
 */
package org.jalvirex.redcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TariffActivityTest {
	/**
	 * Positions of the vehicle type spinner's items.
	 */
	static final int CAR = 0, TRUCK = 1, BUS = 2, MOTORCYCLE = 3, TRAILER = 4;

	static TariffActivity startFromLauncher() {
		JalvirexActivity main = JalvirexActivityTest.start();
		main.findViewById(R.id.tariff_btn).performClick();
		TariffActivity tariff = Robolectric.buildActivity(TariffActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Lets work posted while the screen was built run before any field is read.
		shadowOf(Looper.getMainLooper()).idle();
		return tariff;
	}

	static void select(TariffActivity tariff, int spinner, int position) {
		((Spinner) tariff.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(TariffActivity tariff, int field, String value) {
		((EditText) tariff.findViewById(field)).setText(value);
	}

	static String insurance(TariffActivity tariff) {
		return JalvirexActivityTest.text(tariff, R.id.insurancesum_tv);
	}

	static String total(TariffActivity tariff) {
		return JalvirexActivityTest.text(tariff, R.id.totalsumvalue_tv);
	}

	@Test
	public void operationAndInputsMakeTheTotal() {
		TariffActivity tariff = startFromLauncher();
		assertEquals("Registering a new vehicle", ((Spinner) tariff.findViewById(R.id.operation_spinner)).getSelectedItem());
		assertTrue(((CheckBox) tariff.findViewById(R.id.registration_tax_cb)).isChecked());
		assertFalse(((CheckBox) tariff.findViewById(R.id.checkup_cb)).isChecked());
		assertTrue(tariff.findViewById(R.id.enginevolume_et).isEnabled());
		assertFalse(tariff.findViewById(R.id.maxweight_et).isEnabled());
		// registration tax 20 + plate 22 + certificate 8 + road tax 0 + insurance 0
		assertEquals("50.00", total(tariff));

		// 75.00 insurance for 1800 plus the 50.00 of fees gives 125.00.
		type(tariff, R.id.enginevolume_et, "1800");
		assertEquals("75.00", insurance(tariff));
		assertEquals("125.00", total(tariff));

		select(tariff, R.id.operation_spinner, 2);
		assertFalse(((CheckBox) tariff.findViewById(R.id.insurancesum_cb)).isChecked());
		// road tax 0 + checkup 20
		assertEquals("20.00", total(tariff));

		tariff.findViewById(R.id.OKbtn).performClick();
		assertTrue(tariff.isFinishing());
	}

	@Test
	public void vehicleTypesSetFieldsFeesAndInsuranceTiers() {
		TariffActivity tariff = startFromLauncher();
		// Each pair is an input and its expected insurance, the input doubling as the failure
		// message. The pairs straddle each tier's edge: 50 pays nothing, 51 to 1500 pays 50.00,
		// 1501 pays 75.00, 5000 pays 225.00 and 5001 pays 250.00.
		String[][] car = { { "50", "0.00" }, { "51", "50.00" }, { "1500", "50.00" }, { "1501", "75.00" }, { "5000", "225.00" }, { "5001", "250.00" } };
		for (String[] c : car) {
			type(tariff, R.id.enginevolume_et, c[0]);
			assertEquals(c[0], c[1], insurance(tariff));
		}

		// Trucks are priced by max weight: up to 3500 pays 150.00, 3501 to 7000 pays 200.00, above
		// 7000 pays 250.00. The engine volume left at 5001 no longer counts.
		select(tariff, R.id.vehicletype_spinner, TRUCK);
		assertTrue(tariff.findViewById(R.id.maxweight_et).isEnabled());
		String[][] truck = { { "3500", "150.00" }, { "3501", "200.00" }, { "7000", "200.00" }, { "7001", "250.00" } };
		for (String[] c : truck) {
			type(tariff, R.id.maxweight_et, c[0]);
			assertEquals(c[0], c[1], insurance(tariff));
		}

		// Buses are priced by seats instead: 16 pays 150.00 and 17 pays 200.00.
		select(tariff, R.id.vehicletype_spinner, BUS);
		assertTrue(tariff.findViewById(R.id.maxseat_et).isEnabled());
		assertFalse(tariff.findViewById(R.id.maxweight_et).isEnabled());
		type(tariff, R.id.maxseat_et, "16");
		assertEquals("150.00", insurance(tariff));
		type(tariff, R.id.maxseat_et, "17");
		assertEquals("200.00", insurance(tariff));

		// Motorcycles and trailers get flat insurance and their own plate fee; trailers also
		// disable engine volume.
		select(tariff, R.id.vehicletype_spinner, MOTORCYCLE);
		assertEquals("50.00", insurance(tariff));
		assertEquals("11.00", JalvirexActivityTest.text(tariff, R.id.license_plate_tv));
		assertEquals("10.00", JalvirexActivityTest.text(tariff, R.id.checkup_tv));

		select(tariff, R.id.vehicletype_spinner, TRAILER);
		assertFalse(tariff.findViewById(R.id.enginevolume_et).isEnabled());
		assertEquals("25.00", insurance(tariff));
		assertEquals("9.00", JalvirexActivityTest.text(tariff, R.id.license_plate_tv));
	}

	@Test
	public void companiesPayMoreAndAccidentFreeYearsLowerItToAFloor() {
		TariffActivity tariff = startFromLauncher();
		// 1800 gives 75.00, and person type 1 makes it 90.00 (75 × 1.2). 4 accident-free years
		// take 20% off (72.00) and 11 take 55% off (40.50). 20 years stay at 40.50, so the
		// discount stops growing by 11 years.
		type(tariff, R.id.enginevolume_et, "1800");
		select(tariff, R.id.insurance_person_type_spinner, 1);
		assertEquals("90.00", insurance(tariff));
		type(tariff, R.id.accident_free_period_et, "4");
		assertEquals("72.00", insurance(tariff));
		type(tariff, R.id.accident_free_period_et, "11");
		assertEquals("40.50", insurance(tariff));
		type(tariff, R.id.accident_free_period_et, "20");
		assertEquals("40.50", insurance(tariff));
	}

	@Test
	public void emptyFieldsCountAsZeroAndUncheckedFeesAreLeftOut() {
		TariffActivity tariff = startFromLauncher();
		type(tariff, R.id.enginevolume_et, "1800");
		// 4 years take 20% off 75.00, giving 60.00; an empty field counts as 0 years and gives
		// back the full 75.00.
		type(tariff, R.id.accident_free_period_et, "4");
		assertEquals("60.00", insurance(tariff));
		type(tariff, R.id.accident_free_period_et, "");
		assertEquals("75.00", insurance(tariff));
		assertEquals("125.00", total(tariff));

		// performClick toggles each box: leaving out the 20.00 registration tax gives 105.00, then
		// leaving out the 75.00 insurance gives 30.00.
		tariff.findViewById(R.id.registration_tax_cb).performClick();
		assertEquals("105.00", total(tariff));
		tariff.findViewById(R.id.insurancesum_cb).performClick();
		assertEquals("30.00", total(tariff));
	}
}
