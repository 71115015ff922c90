/*
 * Tests the screen of driving-licence profiles opened from the launcher: its context menu, adding
 * and deleting rows, the date check in the add popup, and storage. Each tested save writes
 * drivinglicense.dat on external storage and a copy named drivinglicense in the app's files
 * directory, and tells BackupManager. The copy restores the list when the external file is gone,
 * and a file that fails to load is reported and left as it was.
 */
package org.jalvirex.redcat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PenalPointsActivityTest {
	/**
	 * Positions of the items in a row's context menu; item 0 reads Add profile and item 3 reads
	 * Show fines.
	 */
	static final int MENU_ADD = 0, MENU_DELETE = 1, MENU_MIA = 2, MENU_APUS = 3;

	/** Opens the profile screen the way the launcher's button does. */
	static PenalPointsActivity openFromLauncher() {
		// Sets the preferences so that the launcher does not open Options first, and uses English.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("first_run", false).putString("selected_language", "en").commit();
		JalvirexActivity main = Robolectric.buildActivity(JalvirexActivity.class).setup().get();
		main.findViewById(R.id.penalpoints_btn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(PenalPointsActivity.class, intent).setup().get();
	}

	/** Long-presses a row and picks an item of the context menu that opens. */
	static void menu(PenalPointsActivity activity, int row, int item) {
		ListView lv = (ListView) activity.findViewById(R.id.DrivingLicense_lv);
		// populateItems lays out the list so that getChildAt returns row views.
		shadowOf(lv).populateItems();
		lv.getChildAt(row).performLongClick();
		// The long press shows the context menu as a dialog whose list holds the items.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(item);
		// Runs the work that the menu click posted, such as showing the popup or the confirmation.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the add popup opened from the menu and presses its OK; returns the popup. */
	static Dialog add(PenalPointsActivity activity, String profile, String sno, String birthday, String expiry) {
		// Adding works from any row, so row 0 is used.
		menu(activity, 0, MENU_ADD);
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.profile_et)).setText(profile);
		((EditText) popup.findViewById(R.id.sno_et)).setText(sno);
		((EditText) popup.findViewById(R.id.ubdate_et)).setText(birthday);
		((EditText) popup.findViewById(R.id.uvdate_et)).setText(expiry);
		popup.findViewById(R.id.POPUPOKbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returned so that a test can see whether a rejected entry left it open.
		return popup;
	}

	static void deleteConfirmed(PenalPointsActivity activity, int row) {
		menu(activity, row, MENU_DELETE);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String profileAt(PenalPointsActivity activity, int row) {
		ListView lv = (ListView) activity.findViewById(R.id.DrivingLicense_lv);
		shadowOf(lv).populateItems();
		return ((TextView) lv.getChildAt(row).findViewById(R.id.profile_tv)).getText().toString();
	}

	static int rows(PenalPointsActivity activity) {
		// getCount asks the adapter, so it counts every row, not only those laid out.
		return ((ListView) activity.findViewById(R.id.DrivingLicense_lv)).getCount();
	}

	@Test
	public void addDeleteAndFindProfilesAgain() {
		PenalPointsActivity activity = openFromLauncher();
		// A new list starts with two header rows, the first titled Profile.
		assertEquals(2, rows(activity));
		assertEquals("Profile", profileAt(activity, 0));
		((ListView) activity.findViewById(R.id.DrivingLicense_lv)).getChildAt(0).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Add profile", menu.getAdapter().getItem(MENU_ADD).toString());
		assertEquals("Show fines", menu.getAdapter().getItem(MENU_APUS).toString());
		ShadowDialog.getLatestDialog().dismiss();

		add(activity, "Me", "AB123456", "07.03.1985", "15.06.2030");
		add(activity, "Wife", "AC654321", "21.11.1990", "01.02.2029");
		assertEquals(4, rows(activity));

		// Row 2 is the first added profile; deleting it moves Wife to row 2.
		deleteConfirmed(activity, 2);
		assertEquals(3, rows(activity));
		// The header rows cannot be deleted.
		deleteConfirmed(activity, 0);
		assertEquals(3, rows(activity));

		// A new screen reads the saved list back: three rows, with Wife still at row 2.
		PenalPointsActivity again = openFromLauncher();
		assertEquals(3, rows(again));
		assertEquals("Wife", profileAt(again, 2));
	}

	@Test
	public void datesMustBeDayMonthYear() {
		PenalPointsActivity activity = openFromLauncher();

		// Dates must be dd.mm.yyyy: 7.3.1985 fails for lacking leading zeros and 2030-06-15 for
		// its order. Each error keeps the popup open and adds no row.
		Dialog popup = add(activity, "Me", "AB123456", "7.3.1985", "15.06.2030");
		assertEquals("Birthday error", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());

		popup = add(activity, "Me", "AB123456", "07.03.1985", "2030-06-15");
		assertEquals("Expiry date error", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		assertEquals(2, rows(activity));

		// The right format closes the popup and adds the row.
		popup = add(activity, "Me", "AB123456", "07.03.1985", "15.06.2030");
		assertFalse(popup.isShowing());
		assertEquals(3, rows(activity));
	}

	@Test
	public void savesAreBackedUpAndComeBackWhenTheExternalFileIsGone() {
		// Mounted storage lets the screen write the external file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBackupManager backup = Shadow.extract(new BackupManager(RuntimeEnvironment.getApplication()));
		PenalPointsActivity activity = openFromLauncher();
		int told = backup.getDataChangedCount();

		add(activity, "Me", "AB123456", "07.03.1985", "15.06.2030");
		// Each add and each confirmed delete notifies the backup manager once, so after two adds
		// and a delete the count is up by 3.
		assertEquals(told + 1, backup.getDataChangedCount());
		add(activity, "Wife", "AC654321", "21.11.1990", "01.02.2029");
		// After the two header rows, rows 2 and 3 are Me and Wife; deleting row 3 leaves Me.
		deleteConfirmed(activity, 3);
		assertEquals(told + 3, backup.getDataChangedCount());
		// MyBackupAgent, the application's backup agent, backs up this copy.
		assertTrue(new File(activity.getFilesDir(), "drivinglicense").exists());
		assertEquals(MyBackupAgent.class.getName(), activity.getApplicationInfo().backupAgentName);

		// With the external file deleted, the reopened screen still shows Me, read from the
		// internal copy.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "drivinglicense.dat").delete());
		PenalPointsActivity again = openFromLauncher();
		assertEquals(3, rows(again));
		assertEquals("Me", profileAt(again, 2));
	}

	@Test
	public void aFileThatCannotBeReadIsToldAndNotOverwritten() throws Exception {
		PenalPointsActivity activity = openFromLauncher();
		add(activity, "Me", "AB123456", "07.03.1985", "15.06.2030");
		Path file = new File(Environment.getExternalStorageDirectory(), "drivinglicense.dat").toPath();
		// Cutting off the last ten bytes leaves a file that no longer reads as it was saved.
		byte[] cut = Arrays.copyOf(Files.readAllBytes(file), (int) Files.size(file) - 10);
		Files.write(file, cut);

		int toasts = ShadowToast.shownToastCount();
		PenalPointsActivity again = openFromLauncher();
		// Opening the screen reports the failure with one toast.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		add(again, "Wife", "AC654321", "21.11.1990", "01.02.2029");
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		// Adding after the failed load leaves the external file exactly as it was cut, byte for
		// byte.
		assertArrayEquals(cut, Files.readAllBytes(file));
	}
}
