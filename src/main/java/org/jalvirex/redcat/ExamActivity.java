/*
 * Runs a timed exam of ten randomly drawn questions. onCreate loads the question and answer string
 * arrays, fills questionlist with random question numbers and wires ten question buttons and five
 * answer buttons. A question button sets questionlistno and calls OpenQuestion, which redraws the
 * picture, text and answer rows for that slot. An answer button records the choice in answerlist,
 * scores it, shows a coloured toast and checks the pass and fail limits. A Handler-posted Runnable
 * counts examtime down once a second, and exam_is_running is the shared flag that the answer
 * handler, the timer and onBackPressed all read.
 */
package org.jalvirex.redcat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Random;

public class ExamActivity extends Activity{
	/**
	 * Sizes questionlist, answerlist and question_buttons, so the layout must provide ids
	 * QuestionButton1 to QuestionButton10 and drawables button1 to button10 along with their
	 * "selected" variants.
	 */
	final int exam_question_qty = 10;
	String selected_language = "en";
	// remaining exam time in seconds
	int examtime = 901;
	/**
	 * Set to false once the exam is passed, failed or timed out; after that the timer stops
	 * counting and the back key leaves without asking.
	 */
	boolean exam_is_running = true;
	/**
	 * Each answered slot raises exactly one of these two counters, and the two wrong or nine
	 * correct limits are checked against them.
	 */
	int correct_answer_qty = 0;
	int wrong_answer_qty = 0;
	
	/**
	 * Question arrays are indexed by question number minus one; the unsuffixed array is the one
	 * shown for "ru", and the _az and _eng arrays are shown for the other two languages.
	 */
	String[] questions_question_text;
	String[] questions_question_text_az;
	String[] questions_question_text_eng;
	String[] questions_question_comment;
	String[] questions_question_comment_az;
	String[] questions_question_comment_eng;
	String[] questions_idsection;
	/**
	 * Each entry is the 1-based position of the right answer row, compared with the tapped answer
	 * button's index plus one.
	 */
	String[] questions_correct_answer;
	/**
	 * Answer rows are linked to a question by the question number stored here; OpenQuestion shows
	 * the matching rows in resource order, and that order sets which button picks which row.
	 */
	String[] answers_idquestion;
	String[] answers_answerno;
	String[] answers_answer_text;
	String[] answers_answer_text_az;
	String[] answers_answer_text_eng;

	/**
	 * The 1-based slot (1 to 10) currently open; subtract one before indexing questionlist,
	 * answerlist or question_buttons.
	 */
	int questionlistno = 1; 
	int question_qty = 0;
	int answer_qty = 0;
		
	/**
	 * Question number for each slot; the draws are independent, so the same number can appear in
	 * more than one slot.
	 */
	int[] questionlist = new int[exam_question_qty];
	/**
	 * Chosen answer (1 to 5) for each slot, or 0 while the slot is unanswered; the list of
	 * remaining questions is built from the slots still at 0.
	 */
	int[] answerlist = new int[exam_question_qty];
	
	/**
	 * OpenQuestion fills these from the start for the open question, so it relies on at most five
	 * answer rows per question, matching the five answer buttons.
	 */
	TextView[] answer_tv = new TextView[5];
	TextView question_tv;
	ImageView questioniv;
	
	ImageButton[] question_buttons = new ImageButton[exam_question_qty];
	ImageButton[] answer_buttons = new ImageButton[5];
	
	TextView examtime_tv;
	TextView leftquestions_tv;
	
	boolean play_sound = true;
	
	private SoundPool soundPool;
	HashMap<Integer, Integer> soundPoolMap;
	private int sound_correct;
	private int sound_wrong;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam);
		
		// Allows up to four simultaneous streams on the music stream, which is why the playback
		// volume below is read from STREAM_MUSIC.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(sound_correct, soundPool.load(this, R.raw.correct, 1));
		soundPoolMap.put(sound_wrong, soundPool.load(this, R.raw.wrong, 2));
		// play() uses the sample ids returned by these two loads.
		sound_correct = soundPool.load(this, R.raw.correct, 1);
		sound_wrong = soundPool.load(this, R.raw.wrong, 2);
		
		// Without extras the defaults stay English with sound on; a language other than az, en or
		// ru matches no branch, so every message text stays empty.
		Bundle extras = getIntent().getExtras(); 
        if (extras != null) {
    		selected_language = extras.getString("jalvirex_language");
    		play_sound = extras.getBoolean("play_sound");
        }

		examtime_tv = (TextView) findViewById(R.id.examtime_tv);
		// Removing any pending tick first keeps a single tick chain; both run on the main thread,
		// so the first tick runs only after onCreate returns and the views looked up below are
		// already set.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 100);

		questions_idsection = getResources().getStringArray(R.array.questions_idsection);
		questions_correct_answer = getResources().getStringArray(R.array.questions_correct_answer);
		questions_question_text = getResources().getStringArray(R.array.questions_question_text);
		questions_question_comment = getResources().getStringArray(R.array.questions_question_comment);
		questions_question_text_az = getResources().getStringArray(R.array.questions_question_text_az);
		questions_question_comment_az = getResources().getStringArray(R.array.questions_question_comment_az);
		questions_question_text_eng = getResources().getStringArray(R.array.questions_question_text_eng);
		questions_question_comment_eng = getResources().getStringArray(R.array.questions_question_comment_eng);
		// Length of the "ru" text array, used as the upper bound for the random question draw.
		question_qty = getResources().getStringArray(R.array.questions_question_text).length;
		 
		answers_idquestion = getResources().getStringArray(R.array.answers_idquestion);
		answers_answerno = getResources().getStringArray(R.array.answers_answerno);

		answers_answer_text = getResources().getStringArray(R.array.answers_answer_text);
		answers_answer_text_az = getResources().getStringArray(R.array.answers_answer_text_az);
		answers_answer_text_eng = getResources().getStringArray(R.array.answers_answer_text_eng);
		answer_qty = getResources().getStringArray(R.array.answers_answer_text).length;
		 		
		questioniv = (ImageView) findViewById(R.id.examquestioniv);
		question_tv = (TextView) findViewById(R.id.examquestion_tv);
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf"); 
        question_tv.setTypeface(type);
        
		leftquestions_tv = (TextView) findViewById(R.id.leftquestions_tv);
		leftquestions_tv.setTypeface(type);
		
		// Finds each button by building its id name, e.g. i = 0 gives "QuestionButton1".
		for (int i=0;i<question_buttons.length;i++)
		{
			String buttonID = "QuestionButton" + (i + 1);
		    int resID = getResources().getIdentifier(buttonID, "id", getPackageName());
		    question_buttons[i] = ((ImageButton) findViewById(resID)); 
		    question_buttons[i].setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Shows the selected drawable only on the tapped button and resets the others,
		        	// then stores that button's slot in questionlistno.
		        	for (int i=0;i<question_buttons.length;i++)
		        	{
		        		String buttonID;
		        		if (question_buttons[i].getId() == v.getId())
		        		{
		        			questionlistno = i + 1;
		        			buttonID  = "button" + (i + 1) + "selected";
		        		} else buttonID = "button" + (i + 1);
					    int resID = getResources().getIdentifier(buttonID, "drawable", getPackageName());
		        		question_buttons[i].setBackgroundResource(resID);
		        	}
		        	
		    		OpenQuestion();
					// Answering disables every answer button, so opening another slot turns them
					// back on.
					for (int i=0;i<answer_buttons.length;i++)
					{
						answer_buttons[i].setEnabled(true);
					}
		        }
		    });
		}
		
		for (int i=0;i<answer_buttons.length;i++)
		{
			String buttonID = "AnswerButton" + (i + 1);
		    int resID = getResources().getIdentifier(buttonID, "id", getPackageName());
		    answer_buttons[i] = ((ImageButton) findViewById(resID)); 
		    answer_buttons[i].setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	for (int i=0;i<answer_buttons.length;i++)
		        	{
		        		if (answer_buttons[i].getId() == v.getId())
		        		{
		        			// Disabling the slot's question button keeps an answered slot from
		        			// being opened and scored a second time.
		        			answerlist[questionlistno-1] = i+1;
		        			question_buttons[questionlistno-1].setEnabled(false);
		        			// Example: slot 3 holds question 42 and the second button is tapped,
		        			// so questions_correct_answer[41] is parsed and compared with 2.
		        			if (Integer.parseInt(questions_correct_answer[questionlist[questionlistno-1]-1]) == (i+1))
		        			{
		        				correct_answer_qty++;
		        				String message = "";
		        				if (selected_language.equals("az"))
		        				{
		        					message = "Cavab doğrudur";
		        				} else if (selected_language.equals("en"))
		        				{
		        					message = "Answer is correct";
		        				} else if (selected_language.equals("ru"))
		        				{
		        					message = "Ответ верный";
		        				}

		        				// Builds a custom toast from mytoastlayout so the message can use
		        				// the Tahoma font and a green or red colour.
		        				LayoutInflater inflater = getLayoutInflater();
		        				View layout = inflater.inflate(R.layout.mytoastlayout, (ViewGroup) findViewById(R.id.mytoast));
		        				TextView mytoasttext = (TextView) layout.findViewById(R.id.mytoasttext);
		        				Typeface type = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf");
		        				mytoasttext.setTypeface(type);
		        				mytoasttext.setTextColor(Color.GREEN);
		        				mytoasttext.setText(message);
		        				Toast toast = new Toast(getApplicationContext());
		        				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		        				toast.setDuration(Toast.LENGTH_SHORT);
		        				toast.setView(layout);
		        				toast.show();

		        				if (play_sound)
		        				{
		        					AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		        					// Plays at the current music volume as a fraction of the
		        					// maximum, e.g. 5 of 15 gives 0.33 on both channels.
		        					float curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		        					float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        					float leftVolume = curVolume/maxVolume;
		        					float rightVolume = curVolume/maxVolume;
		        					int priority = 1;
		        					int no_loop = 0;
		        					float normal_playback_rate = 1f;
		        					soundPool.play(sound_correct, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
		        				}
		        			} else {
		        				wrong_answer_qty++;
		        				String message = "";
		        				if (selected_language.equals("az"))
		        				{
		        					message = "Cavab səhvdir. Sual ";
		        				} else if (selected_language.equals("en"))
		        				{
		        					message = "Answer is wrong. Question ";
		        				} else if (selected_language.equals("ru"))
		        				{
		        					message = "Ответ неправильный. Вопрос ";
		        				}
		        				// Appends the question number, not the slot, e.g. "Answer is
		        				// wrong. Question 42".
		        				message += questionlist[questionlistno-1];

		        				LayoutInflater inflater = getLayoutInflater();
		        				View layout = inflater.inflate(R.layout.mytoastlayout, (ViewGroup) findViewById(R.id.mytoast));
		        				TextView mytoasttext = (TextView) layout.findViewById(R.id.mytoasttext);
		        				Typeface type = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf");
		        				mytoasttext.setTypeface(type);
		        				mytoasttext.setTextColor(Color.RED);
		        				mytoasttext.setText(message);
		        				Toast toast = new Toast(getApplicationContext());
		        				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		        				toast.setDuration(Toast.LENGTH_SHORT);
		        				toast.setView(layout);
		        				toast.show();

		        				
		        				if (play_sound)
		        				{
		        					AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		        					float curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		        					float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        					float leftVolume = curVolume/maxVolume;
		        					float rightVolume = curVolume/maxVolume;
		        					int priority = 1;
		        					int no_loop = 0;
		        					float normal_playback_rate = 1f;
		        					soundPool.play(sound_wrong, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
		        				}
		        			}
		        			// Lists the slots still at 0, e.g. with slots 1 and 4 answered the
		        			// text becomes "2 3 5 6 7 8 9 10 ".
		        			String tmp_str = ""; 
		        			for (int k=0;k<exam_question_qty;k++)
		        			{
		        				if (answerlist[k] > 0) continue;
		        				tmp_str += Integer.toString(k+1) + " ";
		        			}
		        			leftquestions_tv.setText(tmp_str);

		        			// The fail check runs first, so a second wrong answer ends the exam; a
		        			// pass needs nine correct, e.g. nine correct with none wrong passes
		        			// before the tenth slot is answered.
		        			if (wrong_answer_qty >= 2)
		        			{
		        				String message = "";
		        				if (selected_language.equals("az"))
		        				{
		        					message = "Siz imtahan keçmədiniz";
		        				} else if (selected_language.equals("en"))
		        				{
		        					message = "You did not pass the exam";
		        				} else if (selected_language.equals("ru"))
		        				{
		        					message = "Вы не сдали экзамен";
		        				}
		        				leftquestions_tv.setTextColor(Color.RED);
		        				leftquestions_tv.setText(message);
			        			exam_is_running = false;
		        			} else if (correct_answer_qty >= (exam_question_qty-1))
		        			{
		        				String message = "";
		        				if (selected_language.equals("az"))
		        				{
		        					message = "Siz imtahan keçdiniz";
		        				} else if (selected_language.equals("en"))
		        				{
		        					message = "You passed the exam";
		        				} else if (selected_language.equals("ru"))
		        				{
		        					message = "Вы сдали экзамен";
		        				}
		        				leftquestions_tv.setTextColor(Color.parseColor("#00AD00"));
		        				leftquestions_tv.setText(message);	        				
		        				exam_is_running = false;
		        			}
			    			// Once the exam has ended, every question and answer button is
			    			// disabled, which freezes the result text.
			    			if (!exam_is_running)
			    			{
								for (int k=0;k<answer_buttons.length;k++)
								{
									answer_buttons[k].setEnabled(false);
								}
								for (int k=0;k<question_buttons.length;k++)
								{
									question_buttons[k].setEnabled(false);
								}
							}
		        		}
		        		// Runs for every index, so each tap disables all five answer buttons until
		        		// a question button is tapped again.
		        		answer_buttons[i].setEnabled(false);
		        	}
		        }
		    });
		}
		
		Random ran = new Random();
		
		// nextInt(question_qty) + 1 gives question numbers from 1 to question_qty; an empty
		// question array would make nextInt throw IllegalArgumentException.
		for (int i=0;i<exam_question_qty;i++)
		{
			int questionno = ran.nextInt(question_qty) + 1;
			questionlist[i] = questionno;
			answerlist[i] = 0;
		}
		
		// Shows slot 1, since questionlistno starts at 1; this call has to come after questionlist
		// is filled.
		OpenQuestion();
		
		  // Loads a banner ad, with the emulator and one extra device id registered as test
		  // devices.
		  AdView adView = (AdView) findViewById(R.id.adView_exam);
	        AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	        .addTestDevice("TEST_DEVICE_ID")
	        .build();
	        adView.loadAd(adRequest);
	}

	
	/**
	 * Redraws the open slot; it reads questionlistno and questionlist, so both must be set before
	 * it is called.
	 */
	public void OpenQuestion()
	{
		String message = "";

		// The picture drawable is named after the question number, e.g. "q42"; a missing name
		// yields id 0, which leaves the view without a drawable, and the next line then falls back
		// to blankpic.
		questioniv.setImageResource(getResources().getIdentifier("q" + questionlist[questionlistno-1], "drawable", getPackageName()));
		if (questioniv.getDrawable() == null) questioniv.setImageResource(getResources().getIdentifier("blankpic", "drawable", getPackageName()));
		
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf"); 

		// Like the answer rows, "ru" reads the unsuffixed array and az and en read the suffixed
		// ones.
		if (selected_language.equals("az"))
		{
			message = questions_question_text_az[questionlist[questionlistno-1]-1];
		} else if (selected_language.equals("en"))
		{
			message = questions_question_text_eng[questionlist[questionlistno-1]-1];
		} else if (selected_language.equals("ru"))
		{
			message = questions_question_text[questionlist[questionlistno-1]-1];
		}

		question_tv.setText(message);
        question_tv.setTypeface(type);

        LinearLayout MyLayout = (LinearLayout) findViewById(R.id.exammylayout);
        // The previous question's rows are removed before the new rows are added.
        for (int i=0;i<answer_tv.length;i++)
        {
        	MyLayout.removeView(answer_tv[i]);
        }
        int answertv_idx = 0;
        // Scans every answer row and numbers the matches from 1, e.g. three rows for question 42
        // show as "1.", "2." and "3.", matching AnswerButton1 to AnswerButton3.
        for (int i=0;i<answer_qty;i++)
        {
        	if (Integer.parseInt(answers_idquestion[i]) == questionlist[questionlistno-1])
        	{
        		answer_tv[answertv_idx] = new TextView(this);
        		if (selected_language.equals("az"))
        		{
        			message = answers_answer_text_az[i];
        		} else if (selected_language.equals("en"))
        		{
        			message = answers_answer_text_eng[i];
        		} else if (selected_language.equals("ru"))
        		{
        			message = answers_answer_text[i];
        		}
        		answer_tv[answertv_idx].setText(Integer.toString((answertv_idx+1))+". "+message);
        		answer_tv[answertv_idx].setTextColor(Color.BLACK);
        		answer_tv[answertv_idx].setTypeface(type);
        		answer_tv[answertv_idx].setTextSize(16);
        		MyLayout.addView(answer_tv[answertv_idx]);
        		answertv_idx++;
        	}
        }
	}
	
	/**
	 * While the exam runs, asks for confirmation in the selected language; Yes finishes the
	 * activity and No just closes the dialog, since its listener is null.
	 */
	@Override
	public void onBackPressed()
	{
    	if (exam_is_running)
    	{
            String message = "Stop exam?";
            String message_yes = "Yes";
            String message_no = "No";
        	if (selected_language.equals("az"))
        	{
                message = "İmtahanı dayandırmaq?";
                message_yes = "Bəli";
                message_no = "Xeyr";
        	} else if (selected_language.equals("en"))
        	{
                message = "Stop exam?";
                message_yes = "Yes";
                message_no = "No";        		
        	} else if (selected_language.equals("ru"))
        	{
        		message = "Прервать экзамен?";
        		message_yes = "Да";
        		message_no = "Нет";
        	}
            
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    		alertDialog.setTitle("JALVIREX");
    		alertDialog.setMessage(message);
    		alertDialog.setPositiveButton(message_yes, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				finish();
    			}
    		});
    		alertDialog.setNegativeButton(message_no, null);
    		alertDialog.show();
    	} else {
    		finish();
    	}
	}
	
	/**
	 * Created at field initialisation on the main thread, so the ticks run on the main thread and
	 * may update views.
	 */
	private Handler mHandler = new Handler();

	// ticks once per second, counting the exam time down and failing the exam when it runs out
	private Runnable mUpdateTimeTask = new Runnable() {
	   @Override
	   public void run() {
		   // The countdown stops when the exam ends, but the task keeps reposting itself every
		   // second until onStop; onRestart starts it again.
		   if (exam_is_running) examtime--;

		    // On timeout the value is clamped to 0 so the clock reads 00:00, and the exam ends
		    // with the same failure text and button lockout as after two wrong answers.
		    if (examtime < 0 && exam_is_running)
		    {
		   	examtime = 0;
		    	String message = "";
				if (selected_language.equals("az"))
				{
					message = "Siz imtahan keçmədiniz";
				} else if (selected_language.equals("en"))
				{
					message = "You did not pass the exam";
				} else if (selected_language.equals("ru"))
				{
					message = "Вы не сдали экзамен";
				}
				leftquestions_tv.setTextColor(Color.RED);
				leftquestions_tv.setText(message);	
		   	exam_is_running = false;
		   	for (int k=0;k<answer_buttons.length;k++)
			{
				answer_buttons[k].setEnabled(false);
			}
			for (int k=0;k<question_buttons.length;k++)
			{
				question_buttons[k].setEnabled(false);
			}

		    }

		   // Example: the first tick takes 901 down to 900, shown as "15:00"; 125 would show as
		   // "02:05".
		   int minutes = examtime / 60;
		   int seconds = examtime % 60;
		   
		   examtime_tv.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));		   
		   
	       // Reposts itself one second later, so ticking continues until onStop removes the task.
	       mHandler.postDelayed(mUpdateTimeTask, 1000);
	   }
	};

    /**
     * Removes the tick so that no time is counted while the activity is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
    	// Ends the tick chain; onCreate posts the task and onRestart posts it again.
    	mHandler.removeCallbacks(mUpdateTimeTask);
    }    

    /**
     * The countdown resumes from the value it had when stopped; time spent stopped is not
     * subtracted.
     */
    @Override
    public void onRestart() {
        super.onRestart();
    	mHandler.postDelayed(mUpdateTimeTask, 1000);
    }

    /**
     * Frees the samples loaded in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    	soundPool.release();
    }
}
