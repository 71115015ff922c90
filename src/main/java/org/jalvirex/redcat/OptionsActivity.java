/*
 * Lets the user view and change the quiz settings. The values arrive as intent extras and are
 * shown in a language spinner, three check boxes and a delay field. The check-box listeners copy
 * each change into the fields at once. Pressing OK turns the spinner label back into a two-letter
 * code and limits the delay to 1..9. It then saves the settings to the default shared preferences,
 * asks for a backup and hands the same values back before finishing.
 */
package org.jalvirex.redcat;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Screen for editing quiz options. It starts from values passed in as extras, saves them to the
 * default shared preferences, and returns them to JalvirexActivity with result code 100.
 */
public class OptionsActivity extends Activity {
	
	/**
	 * The defaults of this and the fields below apply only when the intent has no extras at all.
	 * Once extras exist, a missing key gives the Bundle default (null, false or 0) instead.
	 */
	String selected_language = "en"; //Messaging language
	Spinner language_spinner;
	CheckBox next_question_cb;
	CheckBox random_question_cb;
	CheckBox play_sound_cb;
	EditText next_question_delay_et;
	TextView questionqty_tv;
	TextView version_tv;
	Button OKbtn;
	
	/**
	 * Only shown in questionqty_tv; it is neither saved to preferences nor returned.
	 */
	int question_qty = 10;
	boolean play_sound = true;
	boolean next_question = true;
	/**
	 * Limited to 1..9 when OK is pressed, and reset to 3 if the field text is not an integer.
	 */
	int next_question_delay = 3;
	boolean random_question = false;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Spinner label to preselect; it stays "Russian" when the code is none of az, en or ru.
    	String spinner_value_to_find = "Russian";
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
            
   	    Bundle extras = getIntent().getExtras();
        if (extras != null) {
                selected_language = extras.getString("jalvirex_language");
                play_sound = extras.getBoolean("play_sound");
                next_question = extras.getBoolean("next_question");
                next_question_delay	= extras.getInt("next_question_delay");
                random_question = extras.getBoolean("random_question");
                question_qty = extras.getInt("question_qty");
        }
        
        // These labels must equal the spinner's entries exactly, because getPosition matches by
        // equals. The OK handler maps the same three labels back to codes.
        if(selected_language.equals("az"))spinner_value_to_find = "Azerbaijani";
        if(selected_language.equals("en"))spinner_value_to_find = "English";
        if(selected_language.equals("ru"))spinner_value_to_find = "Russian";

        language_spinner = (Spinner) findViewById(R.id.language_spinner);
        // The adapter and its entries come from the layout; nothing is added here.
        ArrayAdapter myAdap = (ArrayAdapter) language_spinner.getAdapter();
        int spinnerPosition = myAdap.getPosition(spinner_value_to_find);
        language_spinner.setSelection(spinnerPosition);  
        
        play_sound_cb = (CheckBox) findViewById(R.id.play_sound_cb);
        play_sound_cb.setChecked(play_sound);
        // Listeners only update fields; pressing Back discards edits, since only the OK handler
        // saves or sets a result.
        play_sound_cb.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener()
        {
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        	{ 
        		play_sound = isChecked;
        	}
        });
        
        next_question_delay_et = (EditText) findViewById(R.id.next_question_delay_et);
        next_question_delay_et.setText(Integer.toString(next_question_delay));        
        // The delay is editable only while auto-advance is on; the next-question listener keeps
        // this in step.
        next_question_delay_et.setEnabled(next_question);

    	next_question_cb = (CheckBox) findViewById(R.id.next_question_cb);
    	next_question_cb.setChecked(next_question);
    	next_question_cb.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener()
    	{
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    		{ 
    			next_question = isChecked;
    			next_question_delay_et.setEnabled(next_question);
    		}
    	});

    	random_question_cb = (CheckBox) findViewById(R.id.random_question_cb);
    	random_question_cb.setChecked(random_question);
    	random_question_cb.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener()
    	{
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    		{ 
    			random_question = isChecked;
    		}
    	});
    	    	
    	questionqty_tv = (TextView) findViewById(R.id.questionqty_tv);
    	// This text is in English whatever the selected language.
    	questionqty_tv.setText("Database has "+question_qty+" questions");

        version_tv = (TextView) findViewById(R.id.version_tv);
    	
		try {
			// If the package lookup fails, the layout's own version text stays and the error is
			// logged only when GlobalVars.LOG_ENABLED is set.
			String version = getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
			version_tv.setText("Version: "+version);
		} catch (PackageManager.NameNotFoundException e) {
			if(GlobalVars.LOG_ENABLED)Log.e("tag", e.getMessage());
		}        
        
        OKbtn = (Button) findViewById(R.id.OKbtn);
        OKbtn.setOnClickListener(new View.OnClickListener()
        {
         // Reads the selections, saves them, returns them and closes the screen, in that order.
         @Override
         public void onClick(View v) {
        	
        	//Extract data from spinners            
         	if(language_spinner.getSelectedItem().toString().equals("Azerbaijani"))selected_language="az";
        	if(language_spinner.getSelectedItem().toString().equals("English"))selected_language="en";
        	if(language_spinner.getSelectedItem().toString().equals("Russian"))selected_language="ru";
         	
        	try {
        		// The field is parsed even when disabled. For example "12" becomes 9, "0" becomes
        		// 1, and "" or "abc" throws and falls back to 3.
        		next_question_delay = Integer.parseInt(next_question_delay_et.getText().toString());
        		if( next_question_delay > 9) next_question_delay = 9;
        		if( next_question_delay < 1) next_question_delay = 1;
        	}catch (Exception e)
        	{next_question_delay=3;}
         	
         	//Save options to shared preferences
         	BackupManager backupManager = new BackupManager(getBaseContext());
        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	        SharedPreferences.Editor editor = sp.edit();
	        // The preference key is "selected_language", while the incoming extra is
	        // "jalvirex_language" and the outgoing one is "options_language".
	        editor.putString("selected_language", selected_language);
	        editor.putBoolean("play_sound", play_sound);
	        editor.putBoolean("next_question", next_question);
	        editor.putInt("next_question_delay", next_question_delay);
	        editor.putBoolean("random_question", random_question);
	        editor.putBoolean("first_run", false);  //Any time Options activity has been saved set first run to false
	        // commit writes synchronously, so the values are stored before dataChanged queues a
	        // backup and before the caller resumes.
	        editor.commit();
	        backupManager.dataChanged();

        	//Prepare data to return to activity
        	Intent intent = new Intent(getApplicationContext(), JalvirexActivity.class);
        	// The caller must read "options_language" here, not the "jalvirex_language" key it sent.
        	intent.putExtra("options_language", selected_language);
        	// These mirror the saved preferences except first_run; question_qty is not sent back.
        	intent.putExtra("play_sound", play_sound);
        	intent.putExtra("next_question", next_question);
        	intent.putExtra("next_question_delay", next_question_delay);
        	intent.putExtra("random_question", random_question);
        	setResult(100, intent);
        	finish();
         }
        });
    }    
}
