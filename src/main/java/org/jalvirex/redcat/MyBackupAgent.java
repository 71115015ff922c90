/*
 * Registers backup helpers so the default shared-preferences file and the app file named
 * drivinglicense are backed up and restored, each under its own helper key.
 */
package org.jalvirex.redcat;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class MyBackupAgent extends BackupAgentHelper {	
	@Override
	public void onCreate()
	{
		SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences");
	    addHelper("jalvirex_prefs", prefs);
	    FileBackupHelper drivinglicense = new FileBackupHelper(this, "drivinglicense");
	    addHelper("drivinglicense_file", drivinglicense);
	}

}
