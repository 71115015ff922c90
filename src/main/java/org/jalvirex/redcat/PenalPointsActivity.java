/*
 * Keeps a list of driving-licence profiles in a serialised file on external storage and shows them
 * in a ListView. A long-press context menu on a row adds, deletes or opens a lookup screen for
 * that profile. On create, any internal copy is first restored to external storage if the external
 * file is missing. The list is then read as a count followed by that many DrivingLicense objects.
 * Each add or delete rewrites the whole file, then copies it to internal storage and flags a
 * backup. The load_failed flag, set during loading, blocks those writes so an unreadable file is
 * kept.
 */
package org.jalvirex.redcat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PenalPointsActivity extends Activity{
	
	/**
	 * Used by showPopUp to build the add-profile dialog.
	 */
	final Context context = this; 
	String selected_language = "en";
	/**
	 * Parallel to data: entry i here backs row i in the ListView. Add and delete change both lists
	 * at the same index so they stay aligned.
	 */
	List<DrivingLicense> DrivingLicenseList;
	ListView DrivingLicense_lv;
	SimpleAdapter sAdapter;
	ArrayList<Map<String, Object>> data;
	/**
	 * Reused holder for the row map most recently built.
	 */
	Map<String, Object> m;
	Button OKbtn;  
	WebView webview;	
    /**
     * Profile chosen for the last lookup; its fields fill the intent extras.
     */
    DrivingLicense dl;
    // Set when drivinglicense.dat is there but could not be read; it is then not overwritten.
    boolean load_failed = false;

	/**
	 * Map keys that the SimpleAdapter uses, through from and to, to place each value in its
	 * TextView.
	 */
	final String ATTRIBUTE_NAME_PROFILE = "profile";
	final String ATTRIBUTE_NAME_SNO = "sno";
	final String ATTRIBUTE_NAME_UBDATE = "ubdate";
	final String ATTRIBUTE_NAME_UVDATE = "uvdate";
	/**
	 * Context menu item ids, compared against getItemId in onContextItemSelected.
	 */
	private static final int CM_ADD_ID = 1;
	private static final int CM_DELETE_ID = 2;
	private static final int CM_SHOW_ID = 3;
	private static final int CM_SHOW2_ID = 4;    
	    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.penalpoints);
        
        DrivingLicenseList = new ArrayList<DrivingLicense>(); 
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf"); 
        
   	    Bundle extras = getIntent().getExtras();
        if (extras != null) {
                // Only the language extra is read; the note, menu and dialog texts are chosen by
                // it.
                selected_language = extras.getString("jalvirex_language");
        }
   	    
   	    TextView penalpoints_tv = (TextView) findViewById(R.id.penalpointsnote_tv);
   	    penalpoints_tv.setTypeface(type); 
   	    
   	    // Codes other than az, en and ru leave the layout's own note text.
   	    if(selected_language.equals("az"))penalpoints_tv.setText(R.string.penalpointsnote_az);
   	    if(selected_language.equals("en"))penalpoints_tv.setText(R.string.penalpointsnote_en);
   	    if(selected_language.equals("ru"))penalpoints_tv.setText(R.string.penalpointsnote_ru);
   	    

    	// Load DrivingLicense list from sd card 
        FileInputStream inStream = null;
        try {
        	// Runs before the file is opened, so a missing external file is rebuilt from the
        	// internal copy first. If neither exists, FileNotFoundException leaves the list empty
        	// without a message.
        	RestoreDrivingLicense();

        	String filename = Environment.getExternalStorageDirectory().toString()+"/drivinglicense.dat";
        	// The format is an int count followed by that many serialised objects, matching what
        	// both save blocks write.
        	inStream = new FileInputStream(filename);
			// Only DrivingLicense may be deserialised. Any other class throws
			// InvalidClassException, which is an IOException caught below, so the list keeps only
			// the entries read before it and the file is not overwritten.
			ObjectInputStream objectInStream = new ObjectInputStream(inStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!DrivingLicense.class.getName().equals(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in driving license file");
					return super.resolveClass(desc);
				}
			};

			// Read # of DrivingLicense objects
			int count = objectInStream.readInt();
			
			// Read each DrivingLicense object
			for(int c=0; c < count; c++) {
			   DrivingLicenseList.add((DrivingLicense)objectInStream.readObject());
			}
			 
			objectInStream.close();

        } catch (FileNotFoundException e) 
        {
        } catch (IOException | ClassNotFoundException e) 
        {
        	// Any read failure other than a missing file marks the file unreadable, so later adds
        	// and deletes refuse to overwrite it. A missing file leaves saving allowed.
        	load_failed = true;
        	Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
        } finally {
        	// Closes the file even when the object stream was never built or reading threw.
        	try { if (inStream != null) inStream.close(); } catch (IOException e) {}
        }    	

        // Upload DrivingLicense List to ListView
	    data = new ArrayList<Map<String, Object>>();
	    // Header and separator rows are added only when nothing was loaded. Saves write the whole
	    // list, these rows included, so they come back from the file on the next load.
	    if(DrivingLicenseList.size() <= 0) {
	    	DrivingLicenseList.add((new DrivingLicense("Profile","License","Birthday","Expiry")));
	    	DrivingLicenseList.add((new DrivingLicense("---------","---------","---------","---------")));
	    }
        // Builds one map per profile under the four attribute keys for the adapter.
        for (int i=0; i< DrivingLicenseList.size(); i++) 
	    {
         m = new HashMap<String, Object>();
         m.put(ATTRIBUTE_NAME_PROFILE, DrivingLicenseList.get(i).profile);
         m.put(ATTRIBUTE_NAME_SNO, DrivingLicenseList.get(i).sno);
         m.put(ATTRIBUTE_NAME_UBDATE, DrivingLicenseList.get(i).ubdate);
         m.put(ATTRIBUTE_NAME_UVDATE, DrivingLicenseList.get(i).uvdate);
         data.add(m);
	    }

	    // массив имен атрибутов, из которых будут читаться данные
	    String[] from = { ATTRIBUTE_NAME_PROFILE, ATTRIBUTE_NAME_SNO, ATTRIBUTE_NAME_UBDATE, ATTRIBUTE_NAME_UVDATE };
	    // массив ID View-компонентов, в которые будут вставлять
	    int[] to = { R.id.profile_tv, R.id.sno_tv, R.id.ubdate_tv, R.id.uvdate_tv };

	    // создаем адаптер
	    sAdapter = new SimpleAdapter(this, data, R.layout.drivinglicenselistitem, from, to);

	    DrivingLicense_lv = (ListView) findViewById(R.id.DrivingLicense_lv);
	    DrivingLicense_lv.setAdapter(sAdapter);
	    // A long-press on a row now opens the menu built in onCreateContextMenu.
	    registerForContextMenu(DrivingLicense_lv);
    }

    /**
     * Adds the same four items in each language; a code other than az, en or ru adds none.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        if(selected_language.equals("az")){
            menu.add(0, CM_ADD_ID, 0, R.string.addprofilemenu_az);
            menu.add(0, CM_DELETE_ID, 1, R.string.deleteprofilemenu_az);
            menu.add(0, CM_SHOW_ID, 2, R.string.showpenalpointsmenumia_az);
            menu.add(0, CM_SHOW2_ID, 3, R.string.showpenaltymenuapus_az);
        }
        
        if(selected_language.equals("en")){
            menu.add(0, CM_ADD_ID, 0, R.string.addprofilemenu_en);
            menu.add(0, CM_DELETE_ID, 1, R.string.deleteprofilemenu_en);
            menu.add(0, CM_SHOW_ID, 2, R.string.showpenalpointsmenumia_en);
            menu.add(0, CM_SHOW2_ID, 3, R.string.showpenaltymenuapus_en);
        }

        if(selected_language.equals("ru")){
            menu.add(0, CM_ADD_ID, 0, R.string.addprofilemenu_ru);
            menu.add(0, CM_DELETE_ID, 1, R.string.deleteprofilemenu_ru);
            menu.add(0, CM_SHOW_ID, 2, R.string.showpenalpointsmenumia_ru);
            menu.add(0, CM_SHOW2_ID, 3, R.string.showpenaltymenuapus_ru);
        }        
    }
    
    public boolean onContextItemSelected(final MenuItem item) {
        String message = null;
        String message_yes = "Yes";
        String message_no = "No";
        
        if(item.getItemId() == CM_SHOW_ID) {
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Positions 0 and 1 are the header rows, so a long-press on them does nothing but
            // still counts as handled.
            if(acmi.position > 1){
            	dl = DrivingLicenseList.get(acmi.position);
            	if(selected_language.equals("az"))Toast.makeText(getApplicationContext(),R.string.wait_az, Toast.LENGTH_LONG).show();
            	if(selected_language.equals("en"))Toast.makeText(getApplicationContext(),R.string.wait_en, Toast.LENGTH_LONG).show();
            	if(selected_language.equals("ru"))Toast.makeText(getApplicationContext(),R.string.wait_ru, Toast.LENGTH_LONG).show();            	
            try {
            	Intent intent = new Intent(getApplicationContext(), PenalPointsResultActivity.class);
            	intent.putExtra("src", "mia");
            	intent.putExtra("sno", dl.sno);
            	// The date is expected as dd.mm.yyyy. For example "05.11.1980" gives day "05",
            	// month "11" and year "1980".
            	intent.putExtra("ubday", dl.ubdate.substring(0, 2));
            	intent.putExtra("ubmonth", dl.ubdate.substring(3, 5));
            	intent.putExtra("ubyear", dl.ubdate.substring(6));
            	intent.putExtra("uvday", dl.uvdate.substring(0, 2));
            	intent.putExtra("uvmonth", dl.uvdate.substring(3, 5));
            	intent.putExtra("uvyear", dl.uvdate.substring(6));
            	// Request code 110 identifies this launch to onActivityResult.
            	startActivityForResult(intent,110); 
            	} 
             catch(Exception e)
             {
             	// Catches any exception in building the intent, such as a substring out of range
             	// on a short date, and shows it as a toast.
             	Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
             }     
            	 
            }
            return true;
        }   	     	

        if(item.getItemId() == CM_SHOW2_ID) {
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if(acmi.position > 1){
            	dl = DrivingLicenseList.get(acmi.position);
            	if(selected_language.equals("az"))Toast.makeText(getApplicationContext(),R.string.wait_az, Toast.LENGTH_LONG).show();
            	if(selected_language.equals("en"))Toast.makeText(getApplicationContext(),R.string.wait_en, Toast.LENGTH_LONG).show();
            	if(selected_language.equals("ru"))Toast.makeText(getApplicationContext(),R.string.wait_ru, Toast.LENGTH_LONG).show();            	
            try {
            	Intent intent = new Intent(getApplicationContext(), PenalPointsResultActivity.class);
            	// The "apus" lookup needs only the licence number, unlike "mia", which also sends
            	// both dates.
            	intent.putExtra("src", "apus");
            	intent.putExtra("sno", dl.sno);
            	startActivityForResult(intent,110); 
            	} 
             catch(Exception e)
             {
             	Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
             }     
            	 
            }
            return true;
        }   

        if(item.getItemId() == CM_ADD_ID) {
            showPopUp();
            return true;
        }

        if(item.getItemId() == CM_DELETE_ID) {
        	// Prompt and button labels follow the language; for other codes message stays null and
        	// the labels stay Yes and No.
        	if(selected_language.equals("az")){message = getText(R.string.deleteprofilemenu_az).toString();message_yes="Bəli";message_no="Xeyr";}
        	if(selected_language.equals("en")){message = getText(R.string.deleteprofilemenu_en).toString();message_yes="Yes";message_no="No";}
        	if(selected_language.equals("ru")){message = getText(R.string.deleteprofilemenu_ru).toString();message_yes="Да";message_no="Нет";}
        	 
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
             
            // Setting Dialog Title
            alertDialog.setTitle("JALVIREX");
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(message_yes, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog,int which) {
                     // The position is read from the menu item when Yes is pressed; the same
                     // header-row guard applies.
                     AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                     if(acmi.position > 1){
                     	
                     	// Remove selected item from list data
                     	data.remove(acmi.position);
                     	sAdapter.notifyDataSetChanged();

                     	// Remove selected item from DrivingLicense
                     	DrivingLicenseList.remove(acmi.position);

                         //Save DrivingLicense list to sd card 
                         FileOutputStream outStream = null;
                         try {

                         	String filename = Environment.getExternalStorageDirectory().toString()+"/drivinglicense.dat";
                         	// Keeps an unreadable file intact; the toast below reports this, while
                         	// the row is already gone from memory.
                         	if (load_failed) throw new IOException("drivinglicense.dat could not be read");
                         	// Truncates and rewrites the whole file from the current list.
                         	outStream = new FileOutputStream(filename);
                         	ObjectOutputStream objectOutStream = new ObjectOutputStream(outStream);

                 			// Write DrivingLicense list size and then each DrivingLicense object
                 			objectOutStream.writeInt(DrivingLicenseList.size());

                 			for (DrivingLicense dl : DrivingLicenseList) {
                 					objectOutStream.writeObject(dl);
                 			}
                 			 
                 			objectOutStream.close();
                 			
                 			// Runs only after the stream is closed and only if writing succeeded,
                 			// so the internal copy gets a complete file.
                 			BackupDrivingLicense();

                         } catch (IOException e) 
                         {
                         	Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                         } finally {
                         	try { if (outStream != null) outStream.close(); } catch (IOException e) {}
                         }      		
                         
                     }
                 }
            });
             
            alertDialog.setNegativeButton(message_no, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                 }
            });
       
            // Showing Alert Message
            alertDialog.show();

        }  
        
        // Ids not handled above, and the delete case after its dialog opens, fall through to the
        // superclass.
        return super.onContextItemSelected(item); 
    }
    
    /**
     * Shows the add-profile dialog. Its OK button checks both dates, appends the profile to both
     * lists, rewrites the file and closes the dialog.
     */
    private void showPopUp() 
    {
        final Dialog PopupDialog = new Dialog(context);
        PopupDialog.setContentView(R.layout.popuplayout);        
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf");       
        
    	TextView profilelbl_tv = (TextView) PopupDialog.findViewById(R.id.profilelbl_tv);
    	TextView snolbl_tv = (TextView) PopupDialog.findViewById(R.id.snolbl_tv);
    	TextView ubdatelbl_tv = (TextView) PopupDialog.findViewById(R.id.ubdatelbl_tv);
    	TextView uvdatelbl_tv = (TextView) PopupDialog.findViewById(R.id.uvdatelbl_tv);

    	profilelbl_tv.setTypeface(type);
    	snolbl_tv.setTypeface(type);
    	ubdatelbl_tv.setTypeface(type);
    	uvdatelbl_tv.setTypeface(type);

        if(selected_language.equals("az"))
        {
         PopupDialog.setTitle(R.string.newprofile_az);
         profilelbl_tv.setText(R.string.profilename_az);
         snolbl_tv.setText(R.string.sno_az);
         ubdatelbl_tv.setText(R.string.ubdate_az);
         uvdatelbl_tv.setText(R.string.uvdate_az);
        }         
        if(selected_language.equals("en"))
        {
         PopupDialog.setTitle(R.string.newprofile_en);
         profilelbl_tv.setText(R.string.profilename_en);
         snolbl_tv.setText(R.string.sno_en);
         ubdatelbl_tv.setText(R.string.ubdate_en);
         uvdatelbl_tv.setText(R.string.uvdate_en);
        }        
        if(selected_language.equals("ru"))
        {
         PopupDialog.setTitle(R.string.newprofile_ru);
         profilelbl_tv.setText(R.string.profilename_ru);
         snolbl_tv.setText(R.string.sno_ru);
         ubdatelbl_tv.setText(R.string.ubdate_ru);
         uvdatelbl_tv.setText(R.string.uvdate_ru);
        }

        // Back or a tap outside closes the dialog without adding anything.
        PopupDialog.setCancelable(true);         
        
        Button button = (Button) PopupDialog.findViewById(R.id.POPUPOKbtn);  
        
        final EditText  profile_et = (EditText) PopupDialog.findViewById(R.id.profile_et);
        profile_et.setBackgroundResource(R.color.background_color); 
    	
        final EditText  sno_et = (EditText) PopupDialog.findViewById(R.id.sno_et);
        sno_et.setBackgroundResource(R.color.background_color);     	
    	
        final EditText  ubdate_et = (EditText) PopupDialog.findViewById(R.id.ubdate_et);
        ubdate_et.setBackgroundResource(R.color.background_color);     	
    	
        final EditText  uvdate_et = (EditText) PopupDialog.findViewById(R.id.uvdate_et);
        uvdate_et.setBackgroundResource(R.color.background_color);     	

        button.setOnClickListener(new View.OnClickListener()
        {            
         @Override
         public void onClick(View v) {
        	 
             // Only the two dates are checked; the profile name and licence number are taken as
             // typed, even if empty.
             if(datevalidate(ubdate_et.getText().toString()) == 0 )
              Toast.makeText(getApplicationContext(),"Birthday error",Toast.LENGTH_SHORT).show();
             else if(datevalidate(uvdate_et.getText().toString()) == 0 )
              Toast.makeText(getApplicationContext(),"Expiry date error",Toast.LENGTH_SHORT).show();             
              else {
            	  
          	     	// Add new profile
          	     	DrivingLicenseList.add(new DrivingLicense(profile_et.getText().toString(), sno_et.getText().toString(), ubdate_et.getText().toString(), uvdate_et.getText().toString()));
          	     	// Row map for the new profile, built from the same field text as the list
          	     	// entry so both stay equal.
          	     	m = new HashMap<String, Object>();
          	     	m.put(ATTRIBUTE_NAME_PROFILE, profile_et.getText().toString());
          	     	m.put(ATTRIBUTE_NAME_SNO, sno_et.getText().toString());
          	     	m.put(ATTRIBUTE_NAME_UBDATE, ubdate_et.getText().toString());
          	     	m.put(ATTRIBUTE_NAME_UVDATE, uvdate_et.getText().toString());
          	     	data.add(m);
          	     	sAdapter.notifyDataSetChanged();

                    //Save DrivingLicense list to sd card 
                    FileOutputStream outStream = null;
                    try {

                    	String filename = Environment.getExternalStorageDirectory().toString()+"/drivinglicense.dat";
                    	// Same guard as in delete: the unreadable file is kept and the error is
                    	// shown.
                    	if (load_failed) throw new IOException("drivinglicense.dat could not be read");
                    	outStream = new FileOutputStream(filename);
                    	ObjectOutputStream objectOutStream = new ObjectOutputStream(outStream);

            			// Write DrivingLicense list size and then each DrivingLicense object
            			objectOutStream.writeInt(DrivingLicenseList.size());

            			for (DrivingLicense dl : DrivingLicenseList) {
            					objectOutStream.writeObject(dl);
            			}
            			 
            			objectOutStream.close();
            			
            			// Refreshes the internal copy only after a complete write.
            			BackupDrivingLicense();

                    } catch (IOException e) 
                    {
                    	Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                    } finally {
                    	try { if (outStream != null) outStream.close(); } catch (IOException e) {}
                    }      		

              	     	// Dismissed even if saving failed, which a toast tells. The new row stays in
              	     	// memory for this session.
              	     	PopupDialog.dismiss();
              }          	 
          }            
        });         
        PopupDialog.show(); 
    } 
    
    /**
     * Returns 1 for dd.mm.yyyy with day 01-31, month 01-12 and year 1900-2099, else 0. The check
     * is by pattern only, so "31.02.2000" gives 1 and "5.11.1980" gives 0.
     */
    private int datevalidate(String registerdate){

        String regEx= "^(0[1-9]|[12][0-9]|3[01])[.](0[1-9]|1[012])[.](19|20)\\d{2}$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcherObj = pattern.matcher(registerdate);
         if(matcherObj.matches()) {
              return 1;
         }else{
             return 0;
        }
    }
    
    /**
     * Copies the external file to "drivinglicense" in internal storage and tells BackupManager the
     * data changed. Nothing happens when storage is not mounted or the file is absent; a copy
     * error is only logged.
     */
    public void BackupDrivingLicense(){
    	if ("mounted".equals(Environment.getExternalStorageState())) {    		
    	 File fSource = new File(Environment.getExternalStorageDirectory().toString()+"/drivinglicense.dat");
    	 if(fSource.exists()) {
    	  File fTarget = new File(getFilesDir().getAbsolutePath() + File.separator + "drivinglicense");
    	  try { 
    		  BackupManager backupManager = new BackupManager(getBaseContext());
    		  MyFunc.copyFile(fSource, fTarget);
    		  backupManager.dataChanged();
    	  } catch (IOException e) { if(GlobalVars.LOG_ENABLED)Log.e("tag", e.getMessage()); }    	  
    	}
    	} 
    }

    /**
     * Copies the internal "drivinglicense" back to external storage only when no external file
     * exists, so an existing external file is never replaced. A copy error is only logged.
     */
    public void RestoreDrivingLicense(){    	
    	if ("mounted".equals(Environment.getExternalStorageState())) {
    	 File fSource = new File(getFilesDir().getAbsolutePath() + File.separator + "drivinglicense");
    	 File fTarget = new File(Environment.getExternalStorageDirectory().toString()+"/drivinglicense.dat");
    	 if(fSource.exists()) {
    	  if (!fTarget.exists()) {
    	  try { 
    	   MyFunc.copyFile(fSource, fTarget);
    	  } catch (IOException e) { if(GlobalVars.LOG_ENABLED)Log.e("tag", e.getMessage()); }    	  
    	 }
    	} 
    	}
    }
}
