/*
 * Runs the practice mode of a question bank held in parallel string-array resources, and launches
 * the options, topic, exam, penalty-points and tariff screens. onCreate loads the saved settings,
 * the arrays, the sounds and the views; SetLanguage then labels the buttons, and BuildQuestionList
 * filters the chosen section into questionlist and calls OpenQuestion. OpenQuestion shows the
 * question at questionlistno with its answers, Answer judges one tap and may post
 * mNextQuestionTask, and the next and previous buttons move questionlistno and reopen. Results
 * from Options and Topic come back through onActivityResult, which updates the fields and rebuilds
 * the list, so each change of setting restarts at the first question of the new list.
 */
package org.jalvirex.redcat;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Launcher and practice screen. It starts from the settings saved by OptionsActivity and
 * TopicActivity, shows the chosen topic's questions one at a time, and opens the other screens
 * with the chosen language.
 */
public class JalvirexActivity extends Activity {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the two screens apart by
	 * their result codes 100 and 101, not by these.
	 */
	static final int REQUEST_OPTIONS = 1;
	static final int REQUEST_TOPIC = 2;

	/**
	 * Defaults used when a preference is missing, before Options has ever been saved; the delay is
	 * in seconds.
	 */
	String selected_language = "en";
	boolean play_sound = true;
	boolean next_question = true;
	int next_question_delay = 3;
	boolean random_question = false;
	/**
	 * Position in the topic spinner, so section number minus 1.
	 */
	int topic_section_id = 0;
	boolean starred_mode = false;

	/**
	 * Question data is indexed by question number minus 1, so question 1 is at index 0 in every
	 * questions_ array. questions_idsection holds each question's 1-based section number, and
	 * questions_correct_answer holds the 1-based position of its right answer among its answers.
	 */
	String[] questions_question_text;
	String[] questions_question_text_az;
	String[] questions_question_text_eng;
	String[] questions_question_comment;
	String[] questions_question_comment_az;
	String[] questions_question_comment_eng;
	String[] questions_idsection;
	String[] questions_correct_answer;
	/**
	 * The answer arrays are parallel to each other but not to the question arrays;
	 * answers_idquestion gives the number of the question that owns each entry, so a question's
	 * answers are found by scanning.
	 */
	String[] answers_idquestion;
	String[] answers_answer_text;
	String[] answers_answer_text_az;
	String[] answers_answer_text_eng;
	/**
	 * Taken from the length of the unsuffixed text array; Options shows it as the size of the
	 * bank.
	 */
	int question_qty = 0;

	/**
	 * 1-based question numbers of the chosen topic in showing order; questionlistno is the
	 * 0-based place of the open one.
	 */
	List<Integer> questionlist = new ArrayList<Integer>();
	int questionlistno = 0;
	/**
	 * Set by the first answer and cleared by OpenQuestion, so later taps on the same question are
	 * ignored.
	 */
	boolean answered = false;

	Button options_btn, topic_btn, exam_btn, penalpoints_btn, tariff_btn, previous_btn, next_btn;
	CheckBox star_cb;
	TextView question_tv, comment_tv;
	ImageView questioniv;
	LinearLayout answers_layout;
	/**
	 * Five fixed buttons, AnswerButton1 to AnswerButton5; a question with fewer answers still has
	 * all five enabled.
	 */
	ImageButton[] answer_buttons = new ImageButton[5];
	Typeface type;

	SharedPreferences sp;
	SoundPool soundPool;
	private int sound_correct;
	private int sound_wrong;
	private Handler mHandler = new Handler();

	/**
	 * Auto-advance clicks next rather than moving the index itself, so it takes the same
	 * wrap-around path as a user's tap.
	 */
	private Runnable mNextQuestionTask = new Runnable() {
		@Override
		public void run() {
			next_btn.performClick();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Each setting is read with the field's own value as fallback, so a fresh install keeps
		// the defaults above.
		sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		selected_language = sp.getString("selected_language", selected_language);
		play_sound = sp.getBoolean("play_sound", play_sound);
		next_question = sp.getBoolean("next_question", next_question);
		next_question_delay = sp.getInt("next_question_delay", next_question_delay);
		random_question = sp.getBoolean("random_question", random_question);
		topic_section_id = sp.getInt("topic_section_id", topic_section_id);
		starred_mode = sp.getBoolean("starred_mode", starred_mode);

		// Up to four sounds can play at once on the music stream; the ids that load returns are
		// the ones play needs later.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		sound_correct = soundPool.load(this, R.raw.correct, 1);
		sound_wrong = soundPool.load(this, R.raw.wrong, 2);

		questions_idsection = getResources().getStringArray(R.array.questions_idsection);
		questions_correct_answer = getResources().getStringArray(R.array.questions_correct_answer);
		questions_question_text = getResources().getStringArray(R.array.questions_question_text);
		questions_question_text_az = getResources().getStringArray(R.array.questions_question_text_az);
		questions_question_text_eng = getResources().getStringArray(R.array.questions_question_text_eng);
		questions_question_comment = getResources().getStringArray(R.array.questions_question_comment);
		questions_question_comment_az = getResources().getStringArray(R.array.questions_question_comment_az);
		questions_question_comment_eng = getResources().getStringArray(R.array.questions_question_comment_eng);
		// The count comes from one language's array, so every question array must have at least
		// this length for the indexes Pick uses to be valid.
		question_qty = questions_question_text.length;
		answers_idquestion = getResources().getStringArray(R.array.answers_idquestion);
		answers_answer_text = getResources().getStringArray(R.array.answers_answer_text);
		answers_answer_text_az = getResources().getStringArray(R.array.answers_answer_text_az);
		answers_answer_text_eng = getResources().getStringArray(R.array.answers_answer_text_eng);

		// One typeface loaded from assets is shared by the question, the comment, the answer lines
		// and the toast text.
		type = Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");
		questioniv = (ImageView) findViewById(R.id.questioniv);
		question_tv = (TextView) findViewById(R.id.question_tv);
		question_tv.setTypeface(type);
		comment_tv = (TextView) findViewById(R.id.comment_tv);
		comment_tv.setTypeface(type);
		answers_layout = (LinearLayout) findViewById(R.id.answers_layout);

		options_btn = (Button) findViewById(R.id.options_btn);
		options_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenOptions();
			}
		});

		topic_btn = (Button) findViewById(R.id.topic_btn);
		topic_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The topic screen gets the current section and starred mode so it opens on them;
				// its OK returns result code 101.
				Intent intent = new Intent(getApplicationContext(), TopicActivity.class);
				intent.putExtra("jalvirex_language", selected_language);
				intent.putExtra("jalvirex_section_id", topic_section_id);
				intent.putExtra("starred_mode", starred_mode);
				startActivityForResult(intent, REQUEST_TOPIC);
			}
		});

		exam_btn = (Button) findViewById(R.id.exam_btn);
		exam_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exam is started without waiting for a result, and only the language and the
				// sound setting go along.
				Intent intent = new Intent(getApplicationContext(), ExamActivity.class);
				intent.putExtra("jalvirex_language", selected_language);
				intent.putExtra("play_sound", play_sound);
				startActivity(intent);
			}
		});

		penalpoints_btn = (Button) findViewById(R.id.penalpoints_btn);
		penalpoints_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PenalPointsActivity.class);
				intent.putExtra("jalvirex_language", selected_language);
				startActivity(intent);
			}
		});

		tariff_btn = (Button) findViewById(R.id.tariff_btn);
		tariff_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), TariffActivity.class);
				intent.putExtra("jalvirex_language", selected_language);
				startActivity(intent);
			}
		});

		// Next and previous go round the list, so practice can go on from either end.
		previous_btn = (Button) findViewById(R.id.previous_btn);
		previous_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding the size before subtracting keeps the value non-negative: at index 0 of 4
				// questions, (0 + 4 - 1) % 4 = 3, the last one. The size is never zero here,
				// because OpenQuestion disables this button on an empty list.
				questionlistno = (questionlistno + questionlist.size() - 1) % questionlist.size();
				OpenQuestion();
			}
		});

		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the last index, e.g. 3 of 4, (3 + 1) % 4 = 0 returns to the first question.
				questionlistno = (questionlistno + 1) % questionlist.size();
				OpenQuestion();
			}
		});

		// The starred question numbers are kept in the default shared preferences, which
		// MyBackupAgent backs up.
		star_cb = (CheckBox) findViewById(R.id.star_cb);
		star_cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The set from getStringSet is copied because the instance it returns must not be
				// modified, and the copy is written back whole. Keys are 1-based question numbers
				// as strings, e.g. "6".
				Set<String> starred = new HashSet<String>(Starred());
				String questionno = Integer.toString(questionlist.get(questionlistno));
				if (star_cb.isChecked()) starred.add(questionno);
				else starred.remove(questionno);
				sp.edit().putStringSet("starred_questions", starred).commit();
				// Asks the backup system to schedule a backup, since the starred set has just
				// changed.
				new BackupManager(getBaseContext()).dataChanged();
			}
		});

		// Looked up by name like the exam's answer buttons; button N answers with answer N.
		for (int i = 0; i < answer_buttons.length; i++) {
			// Resolves the ids AnswerButton1 to AnswerButton5 by name; answerno is final so that
			// each listener keeps its own number.
			int resID = getResources().getIdentifier("AnswerButton" + (i + 1), "id", getPackageName());
			answer_buttons[i] = (ImageButton) findViewById(resID);
			final int answerno = i + 1;
			answer_buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Answer(answerno);
				}
			});
		}

		// Both need the views and arrays set up above; BuildQuestionList also opens the first
		// question.
		SetLanguage();
		BuildQuestionList();

		// Options has not been saved yet, so the user chooses the settings first.
		if (sp.getBoolean("first_run", true)) OpenOptions();
	}

	/**
	 * Sends every current setting plus question_qty, so the Options screen opens on the current
	 * values; its OK returns result code 100.
	 */
	void OpenOptions() {
		Intent intent = new Intent(getApplicationContext(), OptionsActivity.class);
		intent.putExtra("jalvirex_language", selected_language);
		intent.putExtra("play_sound", play_sound);
		intent.putExtra("next_question", next_question);
		intent.putExtra("next_question_delay", next_question_delay);
		intent.putExtra("random_question", random_question);
		intent.putExtra("question_qty", question_qty);
		startActivityForResult(intent, REQUEST_OPTIONS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, picks the branch: 100 carries options and 101 a
		// topic choice. Any other code, such as a cancel, changes nothing. The options branch also
		// rebuilds the list, since random order may have changed.
		if (resultCode == 100) {
			selected_language = data.getStringExtra("options_language");
			play_sound = data.getBooleanExtra("play_sound", play_sound);
			next_question = data.getBooleanExtra("next_question", next_question);
			next_question_delay = data.getIntExtra("next_question_delay", next_question_delay);
			random_question = data.getBooleanExtra("random_question", random_question);
			SetLanguage();
			BuildQuestionList();
		} else if (resultCode == 101) {
			topic_section_id = data.getIntExtra("topic_section_id", topic_section_id);
			starred_mode = data.getBooleanExtra("starred_mode", starred_mode);
			BuildQuestionList();
		}
	}

	/**
	 * The main screen's words are strings named with the language code as suffix, e.g. next_az.
	 */
	String text(String name) {
		// The lookup runs on every call, so a new selected_language takes effect at the next
		// SetLanguage or OpenQuestion.
		return getString(getResources().getIdentifier(name + "_" + selected_language, "string", getPackageName()));
	}

	void SetLanguage() {
		options_btn.setText(text("options"));
		topic_btn.setText(text("topic"));
		exam_btn.setText(text("exam"));
		penalpoints_btn.setText(text("penalpoints"));
		tariff_btn.setText(text("tariff"));
		previous_btn.setText(text("previous"));
		next_btn.setText(text("next"));
		star_cb.setText(text("star"));
	}

	/**
	 * The starred question numbers, as saved by the star check box.
	 */
	Set<String> Starred() {
		return sp.getStringSet("starred_questions", new HashSet<String>());
	}

	/**
	 * Collects the chosen section's questions, only the starred ones in starred mode, shuffled
	 * when random order is on, and opens the first.
	 */
	void BuildQuestionList() {
		// The starred set is read once per rebuild; starring a question later changes the
		// preference but not this list until the next rebuild.
		Set<String> starred = Starred();
		questionlist.clear();
		for (int i = 0; i < question_qty; i++) {
			// Section ids are 1-based and the spinner position is 0-based, so position 1 keeps the
			// questions whose section is 2, such as 5 to 8 in the test data.
			if (Integer.parseInt(questions_idsection[i]) != topic_section_id + 1) continue;
			if (starred_mode && !starred.contains(Integer.toString(i + 1))) continue;
			// Stores the 1-based number, not the index, so the lookups below subtract 1.
			questionlist.add(i + 1);
		}
		if (random_question) Collections.shuffle(questionlist);
		// Every rebuild restarts at the head of the list, including after a shuffle.
		questionlistno = 0;
		OpenQuestion();
	}

	void OpenQuestion() {
		// Drops a pending auto-advance, so a manual move made after answering does not also skip
		// the newly opened question.
		mHandler.removeCallbacks(mNextQuestionTask);
		answered = false;
		answers_layout.removeAllViews();
		comment_tv.setText("");

		// An empty list, e.g. starred mode with no stars in the section, disables every control
		// whose listener reads questionlist, so none of them indexes into it.
		boolean has_questions = !questionlist.isEmpty();
		previous_btn.setEnabled(has_questions);
		next_btn.setEnabled(has_questions);
		star_cb.setEnabled(has_questions);
		for (int i = 0; i < answer_buttons.length; i++) answer_buttons[i].setEnabled(has_questions);
		if (!has_questions) {
			questioniv.setImageDrawable(null);
			star_cb.setChecked(false);
			question_tv.setText(text("noquestions"));
			return;
		}

		int questionno = questionlist.get(questionlistno);
		// getIdentifier gives 0 when there is no drawable named q plus the number, which leaves
		// the view empty; the check below then falls back to blankpic, as question 2 does in the
		// test data.
		questioniv.setImageResource(getResources().getIdentifier("q" + questionno, "drawable", getPackageName()));
		if (questioniv.getDrawable() == null) questioniv.setImageResource(getResources().getIdentifier("blankpic", "drawable", getPackageName()));
		question_tv.setText(Pick(questions_question_text_az, questions_question_text_eng, questions_question_text, questionno - 1));
		star_cb.setChecked(Starred().contains(Integer.toString(questionno)));

		// Answers keep their array order and are numbered from 1, as in the exam; tapping a line
		// answers with it like its button.
		int answerno = 0;
		for (int i = 0; i < answers_idquestion.length; i++) {
			// The question's answers are counted in array order, so answerno matches the numbering
			// that questions_correct_answer uses: the third matching entry is answer 3.
			if (Integer.parseInt(answers_idquestion[i]) != questionno) continue;
			answerno++;
			final int this_answerno = answerno;
			TextView answer_tv = new TextView(this);
			// Each line is a TextView added at run time; removeAllViews above clears the lines of
			// the previous question first.
			answer_tv.setText(answerno + ". " + Pick(answers_answer_text_az, answers_answer_text_eng, answers_answer_text, i));
			answer_tv.setTextColor(Color.BLACK);
			answer_tv.setTypeface(type);
			answer_tv.setTextSize(16);
			answer_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Answer(this_answerno);
				}
			});
			answers_layout.addView(answer_tv);
		}
	}

	/**
	 * "az" reads the _az array, "en" the _eng one and "ru" the unsuffixed one.
	 */
	String Pick(String[] az, String[] eng, String[] ru, int index) {
		if (selected_language.equals("az")) return az[index];
		if (selected_language.equals("en")) return eng[index];
		return ru[index];
	}

	/**
	 * Says whether the answer is right, shows the question's comment and, with auto-advance on,
	 * opens the next question after the delay. A question takes one answer until it is opened
	 * again.
	 */
	void Answer(int answerno) {
		if (answered) return;
		answered = true;
		// Compares the tap with the stored number: if question 1 stores "1", button 1 or its first
		// line gives the correct message and button 2 the wrong one.
		int questionno = questionlist.get(questionlistno);
		boolean correct = Integer.parseInt(questions_correct_answer[questionno - 1]) == answerno;

		// The toast uses its own layout so that the message can be coloured green or red and drawn
		// in the shared typeface.
		View layout = getLayoutInflater().inflate(R.layout.mytoastlayout, (ViewGroup) findViewById(R.id.mytoast));
		TextView mytoasttext = (TextView) layout.findViewById(R.id.mytoasttext);
		mytoasttext.setTypeface(type);
		mytoasttext.setTextColor(correct ? Color.GREEN : Color.RED);
		mytoasttext.setText(text(correct ? "answercorrect" : "answerwrong"));
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

		// Plays at full volume on both channels, once, at normal rate.
		if (play_sound) soundPool.play(correct ? sound_correct : sound_wrong, 1f, 1f, 1, 0, 1f);

		comment_tv.setText(Pick(questions_question_comment_az, questions_question_comment_eng, questions_question_comment, questionno - 1));

		// The delay is in seconds, so a delay of 2 posts the task 2000 ms ahead; OpenQuestion
		// cancels it if the user moves first.
		if (next_question) mHandler.postDelayed(mNextQuestionTask, next_question_delay * 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the loaded sounds; the pool is not used after this.
		soundPool.release();
	}
}
