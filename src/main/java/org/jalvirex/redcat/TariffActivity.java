/*
 * Shows a fee calculator that recomputes a total whenever any input changes. onCreate picks
 * localized spinner entries and labels from a language code passed in the launching intent. It
 * then connects every spinner, numeric field and checkbox to calc_tariff. calc_tariff parses the
 * four numeric fields and writes the amount for each item into its own text view. It then adds
 * back, from those text views, the items whose checkboxes are ticked. The operation spinner
 * presets the checkboxes, the vehicle-type spinner enables or greys out the numeric fields, and
 * three inner adapters draw spinner rows in a font loaded from assets.
 */
package org.jalvirex.redcat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class TariffActivity extends Activity {

	/**
	 * Defaults to "en" and is replaced by the "jalvirex_language" extra whenever the intent
	 * carries extras; every localized branch below compares against "az", "en" or "ru".
	 */
	String selected_language = "en";
	
	Spinner operation_spinner, vehicletype_spinner, insurance_person_type_spinner;

	TextView enginevolume_tv, maxweight_tv, maxseat_tv,
	accident_free_period_tv, totalsum_tv, totalsumvalue_tv,
	registration_tax_tv, license_plate_tv, registration_certificate_tv,
	road_tax_tv, checkup_tv, insurancesum_tv, insurance_tv;

	EditText enginevolume_et, maxweight_et, maxseat_et, accident_free_period_et;
	
	CheckBox registration_tax_cb, license_plate_cb, registration_certificate_cb,
	road_tax_cb, checkup_cb, insurancesum_cb;
	
	/**
	 * The adapters' getCustomView reads these arrays directly by position, so each array is
	 * assigned before its adapter is created in onCreate.
	 */
	String operation_array[];
	String vehicletype_array[];
	String insurance_person_type_array[];
	
	Button OKbtn;
	
	/**
	 * Base insurance amount that calc_tariff multiplies by a factor chosen from vehicle type and
	 * size; for example, an engine volume of 1501 to 2000 gives 50 × 1.5 = 75.
	 */
	float base_insurance = 50F;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tariff);

		// Loaded once for the labels and checkboxes of the activity; each spinner adapter loads
		// its own copy of the same font when it is constructed.
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf");
		
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null) 
		{
			selected_language = extras.getString("jalvirex_language");
		}

		//     Operation spinner start
			operation_spinner = (Spinner) findViewById(R.id.operation_spinner);

			if(selected_language.equals("az"))
			{
				operation_spinner.setPromptId(R.string.operation_prompt_az);
				operation_array = getResources().getStringArray(R.array.operation_array_az);
			}
			else if (selected_language.equals("en"))
			{
				operation_spinner.setPromptId(R.string.operation_prompt_en);
				operation_array = getResources().getStringArray(R.array.operation_array_en);
			}
			else if (selected_language.equals("ru"))
			{
				operation_spinner.setPromptId(R.string.operation_prompt_ru);
				operation_array = getResources().getStringArray(R.array.operation_array_ru);
			}

			// R.layout.row is handed to ArrayAdapter, but getCustomView inflates the row itself,
			// so the rows shown come from the adapter's own code.
			operation_spinner.setAdapter(new MyAdapterOperation(TariffActivity.this, R.layout.row, operation_array));
		// Operation spinner end

		// VehicleType spinner start
			vehicletype_spinner = (Spinner) findViewById(R.id.vehicletype_spinner);

			if(selected_language.equals("az"))
			{
				vehicletype_spinner.setPromptId(R.string.vehicletype_prompt_az);
				vehicletype_array = getResources().getStringArray(R.array.vehicletype_array_az);
			}
			else if (selected_language.equals("en"))
			{
				vehicletype_spinner.setPromptId(R.string.vehicletype_prompt_en);
				vehicletype_array = getResources().getStringArray(R.array.vehicletype_array_en);
			}
			else if (selected_language.equals("ru"))
			{
				vehicletype_spinner.setPromptId(R.string.vehicletype_prompt_ru);
				vehicletype_array = getResources().getStringArray(R.array.vehicletype_array_ru);
			}
		
			vehicletype_spinner.setAdapter(new MyAdapterVehicleType(TariffActivity.this, R.layout.row, vehicletype_array));
		// VehicleType spinner end

		// InsurancePersonType spinner start
			insurance_person_type_spinner = (Spinner) findViewById(R.id.insurance_person_type_spinner);

			if(selected_language.equals("az"))
			{
				insurance_person_type_spinner.setPromptId(R.string.insurance_person_type_prompt_az);
				insurance_person_type_array = getResources().getStringArray(R.array.insurance_person_type_array_az);
			}
			else if (selected_language.equals("en"))
			{
				insurance_person_type_spinner.setPromptId(R.string.insurance_person_type_prompt_en);
				insurance_person_type_array = getResources().getStringArray(R.array.insurance_person_type_array_en);
			}
			else if (selected_language.equals("ru"))
			{
				insurance_person_type_spinner.setPromptId(R.string.insurance_person_type_prompt_ru);
				insurance_person_type_array = getResources().getStringArray(R.array.insurance_person_type_array_ru);
			}
		
			insurance_person_type_spinner.setAdapter(new MyAdapterInsurancePersonType(TariffActivity.this, R.layout.row, insurance_person_type_array));
		// InsurancePersonType spinner end

		// EngineVolume start
			enginevolume_tv = (TextView) findViewById(R.id.enginevolume_tv);
			enginevolume_tv.setTypeface(type);
			
			enginevolume_et = (EditText) findViewById(R.id.enginevolume_et);
			// The four numeric fields share this background; calc_tariff reads their text as
			// integers, and the vehicle-type listener later enables or greys them out.
			enginevolume_et.setBackgroundResource(R.color.background_color2);
	//	EngineVolume end	
			
	//	Insurance start
			insurance_tv = (TextView) findViewById(R.id.insurance_tv);
			insurance_tv.setTypeface(type);
	//	Insurance end
			
	//	General MaxWeight start
			maxweight_tv = (TextView) findViewById(R.id.maxweight_tv);
			maxweight_tv.setTypeface(type);

			maxweight_et = (EditText) findViewById(R.id.maxweight_et);
			maxweight_et.setBackgroundResource(R.color.background_color2);
	//	General MaxWeight end	
			
	//	General MaxSeat start
			maxseat_tv = (TextView) findViewById(R.id.maxseat_tv);
			maxseat_tv.setTypeface(type);

			maxseat_et = (EditText) findViewById(R.id.maxseat_et);
			maxseat_et.setBackgroundResource(R.color.background_color2);
	//	General MaxSeat end	
			
	//	Accident free period start
			accident_free_period_tv = (TextView) findViewById(R.id.accident_free_period_tv);
			accident_free_period_tv.setTypeface(type);

			accident_free_period_et = (EditText) findViewById(R.id.accident_free_period_et);
			accident_free_period_et.setBackgroundResource(R.color.background_color2);
	//	Accident free period end
			
	//	Total sum start
			totalsum_tv = (TextView) findViewById(R.id.totalsum_tv);
			totalsum_tv.setTypeface(type);

			totalsumvalue_tv = (TextView) findViewById(R.id.totalsumvalue_tv);
			totalsumvalue_tv.setTypeface(type);
	//  Total sum end
			
	//	Registration tax start
			registration_tax_cb = (CheckBox) findViewById(R.id.registration_tax_cb);
			registration_tax_cb.setTypeface(type);

			// The text of this view is never set in this class, so its amount comes from the
			// layout; calc_tariff parses it as a float when the matching box is ticked.
			registration_tax_tv = (TextView) findViewById(R.id.registration_tax_tv);
	//	Registration tax end
			
	//	License plate start
			license_plate_cb = (CheckBox) findViewById(R.id.license_plate_cb);
			license_plate_cb.setTypeface(type);

			license_plate_tv = (TextView) findViewById(R.id.license_plate_tv);
	//	License plate end
			
	//	Registration certificate start
			registration_certificate_cb = (CheckBox) findViewById(R.id.registration_certificate_cb);
			registration_certificate_cb.setTypeface(type);

			// As with the registration tax, this amount is never written in code and is read from
			// the layout text when its box is ticked.
			registration_certificate_tv = (TextView) findViewById(R.id.registration_certificate_tv);
	//	Registration certificate end
			
	//	Road tax start
			road_tax_cb = (CheckBox) findViewById(R.id.road_tax_cb);
			road_tax_cb.setTypeface(type);

			road_tax_tv = (TextView) findViewById(R.id.road_tax_tv);
	//	Road tax end
			
	//	Checkup start
			checkup_cb = (CheckBox) findViewById(R.id.checkup_cb);
			checkup_cb.setTypeface(type);

			checkup_tv = (TextView) findViewById(R.id.checkup_tv);
	//	Checkup end
			
	//	Insurance start
			insurancesum_cb = (CheckBox) findViewById(R.id.insurancesum_cb);
			insurancesum_cb.setTypeface(type);

			insurancesum_tv = (TextView) findViewById(R.id.insurancesum_tv);
	//	Insurance end
			
			//		Set custom Language start
			if(selected_language.equals("az"))
			{
				enginevolume_tv.setText(R.string.enginevolume_az);
				
				insurance_tv.setText(R.string.insurance_az);
				
				maxweight_tv.setText(R.string.maxweight_az);
				maxseat_tv.setText(R.string.maxseat_az);
				accident_free_period_tv.setText(R.string.accident_free_period_az);
				
				totalsum_tv.setText(R.string.totalsum_az);
				
				registration_tax_cb.setText(R.string.registration_tax_az);
				license_plate_cb.setText(R.string.license_plate_az);
				registration_certificate_cb.setText(R.string.registration_certificate_az);
				road_tax_cb.setText(R.string.road_tax_az);
				checkup_cb.setText(R.string.checkup_az);
				insurancesum_cb.setText(R.string.insurancesum_az);
			}
			else if (selected_language.equals("en"))
			{
				enginevolume_tv.setText(R.string.enginevolume_en);
				
				insurance_tv.setText(R.string.insurance_en);
				
				maxweight_tv.setText(R.string.maxweight_en);
				maxseat_tv.setText(R.string.maxseat_en);
				accident_free_period_tv.setText(R.string.accident_free_period_en);
				
				totalsum_tv.setText(R.string.totalsum_en);
				
				registration_tax_cb.setText(R.string.registration_tax_en);
				license_plate_cb.setText(R.string.license_plate_en);
				registration_certificate_cb.setText(R.string.registration_certificate_en);
				road_tax_cb.setText(R.string.road_tax_en);
				checkup_cb.setText(R.string.checkup_en);
				insurancesum_cb.setText(R.string.insurancesum_en);
			}
			else if (selected_language.equals("ru"))
			{
				enginevolume_tv.setText(R.string.enginevolume_ru);
				
				insurance_tv.setText(R.string.insurance_ru);
				
				maxweight_tv.setText(R.string.maxweight_ru);
				maxseat_tv.setText(R.string.maxseat_ru);
				accident_free_period_tv.setText(R.string.accident_free_period_ru);
				
				totalsum_tv.setText(R.string.totalsum_ru);
				
				registration_tax_cb.setText(R.string.registration_tax_ru);
				license_plate_cb.setText(R.string.license_plate_ru);
				registration_certificate_cb.setText(R.string.registration_certificate_ru);
				road_tax_cb.setText(R.string.road_tax_ru);
				checkup_cb.setText(R.string.checkup_ru);
				insurancesum_cb.setText(R.string.insurancesum_ru);
			}
		//		Set custom Language end	
			
			
			
			
		operation_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
	 		@Override
      		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
      		{
                // Each operation position presets which fee items count: 0 ticks all but checkup,
                // 1 ticks all, 2 ticks road tax and checkup, 3 ticks insurance only, and 4 ticks
                // certificate, road tax and checkup.
                if (operation_spinner.getSelectedItemPosition()== 0) {
               		
               		registration_tax_cb.setChecked(true);
               		license_plate_cb.setChecked(true);
               		registration_certificate_cb.setChecked(true);
              		road_tax_cb.setChecked(true);
              		checkup_cb.setChecked(false);
              		insurancesum_cb.setChecked(true);
                }
                else if (operation_spinner.getSelectedItemPosition()== 1) {
               		
               		registration_tax_cb.setChecked(true);
               		license_plate_cb.setChecked(true);
               		registration_certificate_cb.setChecked(true);
              		road_tax_cb.setChecked(true);
              		checkup_cb.setChecked(true);
              		insurancesum_cb.setChecked(true);
                }
                else if (operation_spinner.getSelectedItemPosition()== 2) {
               		
               		registration_tax_cb.setChecked(false);
               		license_plate_cb.setChecked(false);
               		registration_certificate_cb.setChecked(false);
              		road_tax_cb.setChecked(true);
              		checkup_cb.setChecked(true);
              		insurancesum_cb.setChecked(false);
                }
                else if (operation_spinner.getSelectedItemPosition()== 3) {
               		
               		registration_tax_cb.setChecked(false);
               		license_plate_cb.setChecked(false);
               		registration_certificate_cb.setChecked(false);
              		road_tax_cb.setChecked(false);
              		checkup_cb.setChecked(false);
              		insurancesum_cb.setChecked(true);
                }
                else if (operation_spinner.getSelectedItemPosition()== 4) {
               		
               		registration_tax_cb.setChecked(false);
               		license_plate_cb.setChecked(false);
               		registration_certificate_cb.setChecked(true);
              		road_tax_cb.setChecked(true);
              		checkup_cb.setChecked(true);
              		insurancesum_cb.setChecked(false);
                }
      		// setChecked does not fire the checkboxes' click listeners, so the total has to be
      		// recomputed here after the preset; a position past 4 keeps the current ticks.
      		calc_tariff();	
      		}
			public void onNothingSelected(AdapterView<?> arg0) 
	        {
	
	        }
        });

		vehicletype_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
	 		@Override
      		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
      		{
               // Position 0 enables only engine volume, 1 adds max weight, 2 adds max seats, 3
               // enables engine volume alone and 4 greys out all three. Disabled fields keep their
               // text, and calc_tariff still parses them but uses only what the chosen type needs.
               if (vehicletype_spinner.getSelectedItemPosition()== 0) {
               		
              		enginevolume_et.setEnabled(true);
              		// getColor(int) resolves the enabled text color from resources, while disabled
              		// fields are shown in Color.GRAY.
              		enginevolume_et.setTextColor(getResources().getColor(R.color.text_color));
              		maxweight_et.setEnabled(false);
              		maxweight_et.setTextColor(Color.GRAY);
              		maxseat_et.setEnabled(false);
              		maxseat_et.setTextColor(Color.GRAY);
               }
               else if (vehicletype_spinner.getSelectedItemPosition()== 1) {
            	   
             		 enginevolume_et.setEnabled(true);
              		enginevolume_et.setTextColor(getResources().getColor(R.color.text_color));
              		maxweight_et.setEnabled(true);
              		maxweight_et.setTextColor(getResources().getColor(R.color.text_color));
              		maxseat_et.setEnabled(false);
              		maxseat_et.setTextColor(Color.GRAY);
               }
               else if (vehicletype_spinner.getSelectedItemPosition()== 2) {
            	   
             		 enginevolume_et.setEnabled(true);
	             	enginevolume_et.setTextColor(getResources().getColor(R.color.text_color));
	             	maxweight_et.setEnabled(false);
	             	maxweight_et.setTextColor(Color.GRAY);
	             	maxseat_et.setEnabled(true);
	             	maxseat_et.setTextColor(getResources().getColor(R.color.text_color));
               }
               else if (vehicletype_spinner.getSelectedItemPosition()== 3) {
            	   
              		enginevolume_et.setEnabled(true);
	             	enginevolume_et.setTextColor(getResources().getColor(R.color.text_color));
	             	maxweight_et.setEnabled(false);
	             	maxweight_et.setTextColor(Color.GRAY);
	             	maxseat_et.setEnabled(false);
	             	maxseat_et.setTextColor(Color.GRAY);
               }
               else if (vehicletype_spinner.getSelectedItemPosition()== 4) {
            	   
             		enginevolume_et.setEnabled(false);
	             	enginevolume_et.setTextColor(Color.GRAY);
	             	maxweight_et.setEnabled(false);
	             	maxweight_et.setTextColor(Color.GRAY);
	             	maxseat_et.setEnabled(false);
	             	maxseat_et.setTextColor(Color.GRAY);
              }
              // Recomputed because the vehicle type decides the plate and checkup amounts and
              // which input drives the insurance.
              calc_tariff();
      		}
			public void onNothingSelected(AdapterView<?> arg0) 
	        {
		
	        }
	    });

		// The person type affects only the insurance multiplier inside calc_tariff, so nothing
		// else changes here.
		insurance_person_type_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
	 		@Override
      		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
      		{
			calc_tariff();
      		}
			public void onNothingSelected(AdapterView<?> arg0) 
	        {
	
	        }
		});
			
		// afterTextChanged runs on every edit, so the total updates as the user types; empty or
		// partial text that cannot be parsed counts as 0 in calc_tariff.
		enginevolume_et.addTextChangedListener(new TextWatcher() 
		{
		   public void afterTextChanged(Editable s) 
		   {
				calc_tariff();
		   }
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {                  
		   }
		   public void onTextChanged(CharSequence s, int start, int before, int count) {
		   }
		});
			
		maxweight_et.addTextChangedListener(new TextWatcher() 
		{
		   public void afterTextChanged(Editable s) 
		   {
				calc_tariff();
		   }
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {                  
		   }
		   public void onTextChanged(CharSequence s, int start, int before, int count) {
		   }
		});
			
		maxseat_et.addTextChangedListener(new TextWatcher() 
		{
		   public void afterTextChanged(Editable s) 
		   {
				calc_tariff();
		   }
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {                  
		   }
		   public void onTextChanged(CharSequence s, int start, int before, int count) {
		   }
		});
			
		accident_free_period_et.addTextChangedListener(new TextWatcher() 
		{
		   public void afterTextChanged(Editable s) 
		   {
				calc_tariff();
		   }
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {                  
		   }
		   public void onTextChanged(CharSequence s, int start, int before, int count) {
		   }
		});
			
         // By the time onClick runs, the box has already toggled, so isChecked in calc_tariff
         // reflects the new state.
         registration_tax_cb.setOnClickListener(new View.OnClickListener() 
         {
     		@Override
     		public void onClick(View v) 
     		{
            	calc_tariff();
            }
     	});
         
         license_plate_cb.setOnClickListener(new View.OnClickListener() 
         {
     		@Override
     		public void onClick(View v) 
     		{
            	calc_tariff();
            }
     	});
         
         registration_certificate_cb.setOnClickListener(new View.OnClickListener() 
         {
     		@Override
     		public void onClick(View v) 
     		{
            	calc_tariff();
            }
     	}); 
         
         road_tax_cb.setOnClickListener(new View.OnClickListener() 
         {
     		@Override
     		public void onClick(View v) 
     		{
            	calc_tariff();
            }
     	});
         
         checkup_cb.setOnClickListener(new View.OnClickListener() 
         {
     		@Override
     		public void onClick(View v) 
     		{
            	calc_tariff();
            }
     	});
         
         insurancesum_cb.setOnClickListener(new View.OnClickListener() 
         {
     		@Override
     		public void onClick(View v) 
     		{
            	calc_tariff();
            }
     	});
         
 		// Closing the activity returns to the previous screen without passing back any result.
 		OKbtn = (Button) findViewById(R.id.OKbtn);
 		OKbtn.setOnClickListener(new View.OnClickListener() 
 		{
	 		@Override
         	public void onClick(View arg0) 
	 		{
	 			finish();
	 		}
	 	});
	 		
	 	// The request marks the emulator and the listed device as test devices before loading an
	 	// ad into the banner view.
	 	AdView adView = (AdView) findViewById(R.id.adView_tariff);
	 	AdRequest adRequest = new AdRequest.Builder()
	 	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	 	.addTestDevice("TEST_DEVICE_ID")
	 	.build();
	 	adView.loadAd(adRequest);
	}
	
	/**
	 * Rebuilds every displayed amount from the current inputs and spinner positions, keeping no
	 * state between calls. Per-item amounts are written to text views first, and the total is then
	 * summed from those texts. Because of this order, every amount text must be set before the
	 * summing step reads it.
	 */
	public void calc_tariff()
	{
		// Integer inputs start at 0, so a field that fails to parse, or a band that matches no
		// branch, contributes 0.
		float totalsum = 0, insurance_var = 0;
		int enginevolume_var = 0, maxweight_var = 0, maxseat_var = 0, accident_free_period_var = 0;

		// Each field is parsed in its own try, so one bad field does not stop the others. For
		// example, "1800" gives 1800, while "", "18.5" or a value beyond int range throws
		// NumberFormatException and leaves 0.
		try
		{
			enginevolume_var = Integer.parseInt(enginevolume_et.getText().toString());
		}
		catch (NumberFormatException nfe)
		{
			System.out.println("Could not parse "+ nfe);
		}

		try
		{
			maxweight_var = Integer.parseInt(maxweight_et.getText().toString());
		}
		catch (NumberFormatException nfe)
		{
			System.out.println("Could not parse "+ nfe);
		}
		
		try
		{
			maxseat_var = Integer.parseInt(maxseat_et.getText().toString());
		}
		catch (NumberFormatException nfe)
		{
			System.out.println("Could not parse "+ nfe);
		}

		try
		{
			accident_free_period_var = Integer.parseInt(accident_free_period_et.getText().toString());
		}
		catch (NumberFormatException nfe)
		{
			System.out.println("Could not parse "+ nfe);
		}
		
        // Vehicle type 0 uses a plate fee of 22.00, a checkup fee of 20.00 and an insurance factor
        // from engine volume in steps of 500.
        if (vehicletype_spinner.getSelectedItemPosition()== 0) {

        	license_plate_tv.setText("22.00");
        	
        	float road_tax_var = 0;
        	if ((enginevolume_var>0) && (enginevolume_var<=2000))
        	{
        		road_tax_var = 0;
        	}
        	else if ((enginevolume_var>2000) && (enginevolume_var<=3000))
        	{
        		road_tax_var = (float) (20+(enginevolume_var-2000)*0.02);
        	}
        	else if ((enginevolume_var>3000) && (enginevolume_var<=4000))
        	{
        		road_tax_var = (float) (40+(enginevolume_var-3000)*0.03);
        	}
        	else if ((enginevolume_var>4000) && (enginevolume_var<=5000))
        	{
        		road_tax_var = (float) (70+(enginevolume_var-4000)*0.04);
        	}
        	else if ((enginevolume_var>5000) && (enginevolume_var<=15000000))
        	{
        		road_tax_var = (float) (110+(enginevolume_var-5000)*0.05);
        	}
        	road_tax_var = 0;
        	// Locale.US forces a dot as the decimal separator, which the Float.parseFloat calls at
        	// the end need when they read this text back.
        	road_tax_tv.setText(String.format(Locale.US, "%.2f", road_tax_var));
        	
        	checkup_tv.setText("20.00");
        	
        	// Volumes below 51, including 0 from an empty field, match no band, so insurance stays
        	// 0. For example, 2200 falls in 2001 to 2500, giving 50 × 2.0 = 100.
        	if ((enginevolume_var>=51) && (enginevolume_var<=1500))
        	{
        		insurance_var = (float) (base_insurance*1.0);
        	}
        	else if ((enginevolume_var>=1501) && (enginevolume_var<=2000))
        	{
        		insurance_var = (float) (base_insurance*1.5);
        	}
        	else if ((enginevolume_var>=2001) && (enginevolume_var<=2500))
        	{
        		insurance_var = (float) (base_insurance*2.0);
        	}
        	else if ((enginevolume_var>=2501) && (enginevolume_var<=3000))
        	{
        		insurance_var = (float) (base_insurance*2.5);
        	}
        	else if ((enginevolume_var>=3001) && (enginevolume_var<=3500))
        	{
        		insurance_var = (float) (base_insurance*3.0);
        	}
        	else if ((enginevolume_var>=3501) && (enginevolume_var<=4000))
        	{
        		insurance_var = (float) (base_insurance*3.5);
        	}
        	else if ((enginevolume_var>=4001) && (enginevolume_var<=4500))
        	{
        		insurance_var = (float) (base_insurance*4.0);
        	}
        	else if ((enginevolume_var>=4501) && (enginevolume_var<=5000))
        	{
        		insurance_var = (float) (base_insurance*4.5);
        	}
        	else if (enginevolume_var>=5001)
        	{
        		insurance_var = (float) (base_insurance*5.0);
        	}
        }
        else if (vehicletype_spinner.getSelectedItemPosition()== 1) 
        {
        	license_plate_tv.setText("22.00");
        	
        	float road_tax_var = 0;
        	if ((enginevolume_var>0) && (enginevolume_var<=2000))
        	{
        		road_tax_var = 0;
        	}
        	else if ((enginevolume_var>2000) && (enginevolume_var<=3000))
        	{
        		road_tax_var = (float) (20+(enginevolume_var-2000)*0.02);
        	}
        	else if ((enginevolume_var>3000) && (enginevolume_var<=4000))
        	{
        		road_tax_var = (float) (40+(enginevolume_var-3000)*0.03);
        	}
        	else if ((enginevolume_var>4000) && (enginevolume_var<=5000))
        	{
        		road_tax_var = (float) (70+(enginevolume_var-4000)*0.04);
        	}
        	else if ((enginevolume_var>5000) && (enginevolume_var<=15000000))
        	{
        		road_tax_var = (float) (110+(enginevolume_var-5000)*0.05);
        	}
        	road_tax_var = 0;
        	road_tax_tv.setText(String.format(Locale.US, "%.2f", road_tax_var));
        	
        	checkup_tv.setText("20.00");
        	
        	// The insurance for type 1 depends on max weight: 0 to 3500 gives 150, 3501 to 7000
        	// gives 200, and 7001 or more gives 250. A negative weight matches no band and leaves
        	// 0.
        	if ((maxweight_var>=0) && (maxweight_var<=3500))
        	{
        		insurance_var = (float) (base_insurance*3.0);
        	}
        	else if ((maxweight_var>=3501) && (maxweight_var<=7000))
        	{
        		insurance_var = (float) (base_insurance*4.0);
        	}
        	else if (maxweight_var>=7001)
        	{
        		insurance_var = (float) (base_insurance*5.0);
        	}
        }
        else if (vehicletype_spinner.getSelectedItemPosition()== 2) 
        {
        	license_plate_tv.setText("22.00");
        	
        	float road_tax_var = 0;
        	if ((enginevolume_var>0) && (enginevolume_var<=2000))
        	{
        		road_tax_var = 0;
        	}
        	else if ((enginevolume_var>2000) && (enginevolume_var<=3000))
        	{
        		road_tax_var = (float) (20+(enginevolume_var-2000)*0.02);
        	}
        	else if ((enginevolume_var>3000) && (enginevolume_var<=4000))
        	{
        		road_tax_var = (float) (40+(enginevolume_var-3000)*0.03);
        	}
        	else if ((enginevolume_var>4000) && (enginevolume_var<=5000))
        	{
        		road_tax_var = (float) (70+(enginevolume_var-4000)*0.04);
        	}
        	else if ((enginevolume_var>5000) && (enginevolume_var<=15000000))
        	{
        		road_tax_var = (float) (110+(enginevolume_var-5000)*0.05);
        	}
        	road_tax_var = 0;
        	road_tax_tv.setText(String.format(Locale.US, "%.2f", road_tax_var));
        	
        	checkup_tv.setText("20.00");
        	
        	// The insurance for type 2 depends on seat count: 0 to 16 gives 150 and 17 or more
        	// gives 200. A negative count leaves 0.
        	if ((maxseat_var>=0) && (maxseat_var<=16))
        	{
        		insurance_var = (float) (base_insurance*3.0);
        	}
        	else if (maxseat_var>=17)
        	{
        		insurance_var = (float) (base_insurance*4.0);
        	}
        }
        else if (vehicletype_spinner.getSelectedItemPosition()== 3) 
        {
        	// Type 3 has lower fixed plate and checkup fees, and a flat insurance of 50 whatever
        	// the inputs.
        	license_plate_tv.setText("11.00");
        	
        	float road_tax_var = 0;
        	if ((enginevolume_var>0) && (enginevolume_var<=2000))
        	{
        		road_tax_var = 0;
        	}
        	else if ((enginevolume_var>2000) && (enginevolume_var<=3000))
        	{
        		road_tax_var = (float) (20+(enginevolume_var-2000)*0.02);
        	}
        	else if ((enginevolume_var>3000) && (enginevolume_var<=4000))
        	{
        		road_tax_var = (float) (40+(enginevolume_var-3000)*0.03);
        	}
        	else if ((enginevolume_var>4000) && (enginevolume_var<=5000))
        	{
        		road_tax_var = (float) (70+(enginevolume_var-4000)*0.04);
        	}
        	else if ((enginevolume_var>5000) && (enginevolume_var<=15000000))
        	{
        		road_tax_var = (float) (110+(enginevolume_var-5000)*0.05);
        	}
        	road_tax_var = 0;
        	road_tax_tv.setText(String.format(Locale.US, "%.2f", road_tax_var));
        	
        	checkup_tv.setText("10.00");
        	
        	insurance_var = (float) (base_insurance*1.0);
        }
        else if (vehicletype_spinner.getSelectedItemPosition()== 4) 
        {
        	// Type 4 ignores all three numeric fields: plate 9.00, checkup 10.00 and insurance 50
        	// × 0.5 = 25.
        	license_plate_tv.setText("9.00");
        	
        	float road_tax_var = 0;
        	road_tax_var = 0;
        	road_tax_tv.setText(String.format(Locale.US, "%.2f", road_tax_var));
        	
        	checkup_tv.setText("10.00");
        	
        	insurance_var = (float) (base_insurance*0.5);
        }
        
        // Only person-type position 1 raises the insurance by 20%, for example 75 becomes 90;
        // every other position leaves it unchanged.
        if (insurance_person_type_spinner.getSelectedItemPosition() == 1) 
        {
        	insurance_var = (float) (insurance_var * 1.2);
        }

        // Each accident-free year lowers the factor by 5%, so 4 years gives 1 − 0.2 = 0.8. A
        // negative entry raises it above 1, for example −2 gives 1.1.
        float bonus_malus = (float) (1-accident_free_period_var*0.05);

        // Clamps the discount at 55%, so from 11 years on the factor stays 0.45; for example, 12
        // years would give 0.40 and is raised to 0.45.
        if (bonus_malus < 0.45) bonus_malus = (float) 0.45;

        // Worked example: vehicle type 0 with an engine volume of 1800 gives 75. Person type 1
        // raises that to 90, and 4 accident-free years give 90 × 0.8 = 72.00.
        insurance_var = insurance_var * bonus_malus;
        
		// The amount is shown rounded to two decimals, and the total below adds this rounded text
		// rather than the float.
		insurancesum_tv.setText(String.format(Locale.US, "%.2f", insurance_var));
        
		
		// Only ticked items are added, each parsed from its own text view, so the total matches
		// the amounts on screen. For example, with operation 3 only insurance is ticked, and 72.00
		// gives a total of 72.00.
		if (registration_tax_cb.isChecked()) totalsum += Float.parseFloat(registration_tax_tv.getText().toString());
		if (license_plate_cb.isChecked()) totalsum += Float.parseFloat(license_plate_tv.getText().toString());
		if (registration_certificate_cb.isChecked()) totalsum += Float.parseFloat(registration_certificate_tv.getText().toString());
		if (road_tax_cb.isChecked()) totalsum += Float.parseFloat(road_tax_tv.getText().toString());
		if (checkup_cb.isChecked()) totalsum += Float.parseFloat(checkup_tv.getText().toString());
		if (insurancesum_cb.isChecked()) totalsum += Float.parseFloat(insurancesum_tv.getText().toString());
		
		// Formatted the same way as the item amounts so the total uses the same dot separator and
		// two decimals.
		totalsumvalue_tv.setText(String.format(Locale.US, "%.2f", totalsum));
	}

	/**
	 * Spinner adapter for the operation list that draws both the closed spinner and its drop-down
	 * rows with the shared row layout and the asset font.
	 */
	public class MyAdapterOperation extends ArrayAdapter<String> 
	{
		/**
		 * Created when the adapter is constructed; it calls getAssets on the enclosing activity,
		 * so the adapter can only be built from a live activity instance.
		 */
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf");
	   public MyAdapterOperation(Context context, int textViewResourceId, String[] objects) 
	   {
	      super(context, textViewResourceId, objects);
	   }
	
	   @Override
	   public View getDropDownView(int position, View cnvtView, ViewGroup prnt) 
	   {
	      // Drop-down rows and the closed spinner view go through the same builder, so both look
	      // alike.
	      return getCustomView(position, cnvtView, prnt);
	   }
	
	   @Override
	   public View getView(int pos, View cnvtView, ViewGroup prnt) 
	   {
	      return getCustomView(pos, cnvtView, prnt);
	   }
	
	   /**
	    * Inflates a new row on every call instead of reusing convertView. The text comes from the
	    * activity's operation_array by position, which is the same array passed to the constructor
	    * in onCreate.
	    */
	   public View getCustomView(int position, View convertView, ViewGroup parent)
	   {
	      LayoutInflater inflater = getLayoutInflater();
	      View mySpinner = inflater.inflate(R.layout.row, parent, false);
	      TextView main_text = (TextView) mySpinner .findViewById(R.id.topic_name);
	      main_text.setTypeface(type);
	      main_text.setText(operation_array[position]);
	
	      return mySpinner;
	   }
	}

	/**
	 * Same row rendering as the operation adapter, but for the vehicle-type list, whose position
	 * drives calc_tariff's formula.
	 */
	public class MyAdapterVehicleType extends ArrayAdapter<String> 
	{
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf");
	   public MyAdapterVehicleType(Context context, int textViewResourceId, String[] objects) 
	   {
	      super(context, textViewResourceId, objects);
	   }
	
	   @Override
	   public View getDropDownView(int position, View cnvtView, ViewGroup prnt) 
	   {
	      return getCustomView(position, cnvtView, prnt);
	   }
	
	   @Override
	   public View getView(int pos, View cnvtView, ViewGroup prnt) 
	   {
	      return getCustomView(pos, cnvtView, prnt);
	   }
	
	   /**
	    * Builds each row fresh and reads vehicletype_array by position, so the array must stay the
	    * same length as the one given to the constructor.
	    */
	   public View getCustomView(int position, View convertView, ViewGroup parent)
	   {
	      LayoutInflater inflater = getLayoutInflater();
	      View mySpinner = inflater.inflate(R.layout.row, parent, false);
	      TextView main_text = (TextView) mySpinner .findViewById(R.id.topic_name);
	      main_text.setTypeface(type);
	      main_text.setText(vehicletype_array[position]);
	
	      return mySpinner;
	   }
	}

	/**
	 * Same row rendering again for the person-type list, whose position 1 applies the 1.2
	 * insurance factor.
	 */
	public class MyAdapterInsurancePersonType extends ArrayAdapter<String> 
	{
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf");
	   public MyAdapterInsurancePersonType(Context context, int textViewResourceId, String[] objects) 
	   {
	      super(context, textViewResourceId, objects);
	   }
	
	   @Override
	   public View getDropDownView(int position, View cnvtView, ViewGroup prnt) 
	   {
	      return getCustomView(position, cnvtView, prnt);
	   }
	
	   @Override
	   public View getView(int pos, View cnvtView, ViewGroup prnt) 
	   {
	      return getCustomView(pos, cnvtView, prnt);
	   }
	
	   /**
	    * Builds each row fresh, ignoring convertView, and takes its text from
	    * insurance_person_type_array by position.
	    */
	   public View getCustomView(int position, View convertView, ViewGroup parent)
	   {
	      LayoutInflater inflater = getLayoutInflater();
	      View mySpinner = inflater.inflate(R.layout.row, parent, false);
	      TextView main_text = (TextView) mySpinner .findViewById(R.id.topic_name);
	      main_text.setTypeface(type);
	      main_text.setText(insurance_person_type_array[position]);
	
	      return mySpinner;
	   }
	}


	
}
