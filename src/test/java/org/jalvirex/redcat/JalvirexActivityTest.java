/*
 * Exercises the launcher with Robolectric: the first run's trip through Options, practice with
 * right and wrong answers, topic choices with stars, and options that change the language and
 * auto-advance. Helpers write preferences before the activity starts, open a screen from the
 * intent a button started, and hand a screen's result back to the launcher as Android would.
 */
package org.jalvirex.redcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JalvirexActivityTest {

	static SharedPreferences prefs() {
		// These are the same default preferences the activities read, so values written here are
		// seen at onCreate.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts the launcher as a returning user who practises in English, without auto-advance. */
	static JalvirexActivity start() {
		// first_run false stops onCreate from opening Options, and auto-advance off keeps
		// questions from changing by themselves during a test.
		prefs().edit().putBoolean("first_run", false).putString("selected_language", "en").putBoolean("next_question", false).commit();
		return Robolectric.buildActivity(JalvirexActivity.class).setup().get();
	}

	/** Opens the screen that the button starts for a result. */
	static <T extends Activity> T open(JalvirexActivity main, int button, Class<T> screen) {
		main.findViewById(button).performClick();
		// peek leaves the intent queued, so that ok can later take it together with its request
		// code.
		return Robolectric.buildActivity(screen, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** Presses the screen's OK and hands its result back to the launcher. */
	static void ok(JalvirexActivity main, Activity screen) {
		screen.findViewById(R.id.OKbtn).performClick();
		// receiveResult matches the queued intent to its request and calls onActivityResult with
		// the screen's result code and data, which is how 100 or 101 reaches the launcher.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static TextView toast() {
		// The launcher shows a custom toast layout, so the text is read from its mytoasttext view.
		return (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.mytoasttext);
	}

	@Test
	public void firstRunAsksForOptionsThenEachButtonOpensItsScreenInTheLanguage() {
		// With empty preferences first_run is true, so onCreate has already started Options for a
		// result.
		JalvirexActivity main = Robolectric.buildActivity(JalvirexActivity.class).setup().get();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
		((Spinner) options.findViewById(R.id.language_spinner)).setSelection(0);
		ok(main, options);
		assertEquals("Parametrlər", text(main, R.id.options_btn));

		int[] buttons = { R.id.options_btn, R.id.topic_btn, R.id.exam_btn, R.id.penalpoints_btn, R.id.tariff_btn };
		Class<?>[] screens = { OptionsActivity.class, TopicActivity.class, ExamActivity.class, PenalPointsActivity.class, TariffActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Every screen started from the launcher gets the language chosen in Options.
			assertEquals("az", intent.getStringExtra("jalvirex_language"));
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup();
		}

		while (shadowOf(main).getNextStartedActivity() != null) continue;
		JalvirexActivity again = Robolectric.buildActivity(JalvirexActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void practiceSaysRightOrWrongAndShowsTheComment() {
		JalvirexActivity main = start();
		assertEquals("What does this sign mean?", text(main, R.id.question_tv));
		// Question 1 has its own picture and three answers, and answer 1 is the right one.
		assertEquals(R.drawable.q1, shadowOf(((ImageView) main.findViewById(R.id.questioniv)).getDrawable()).getCreatedFromResId());
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.answers_layout)).getChildCount());

		main.findViewById(R.id.AnswerButton1).performClick();
		assertEquals("Answer is correct", toast().getText().toString());
		assertEquals(Color.GREEN, toast().getCurrentTextColor());
		assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.correct));
		assertEquals("A red circle with a white bar means No entry.", text(main, R.id.comment_tv));

		main.findViewById(R.id.next_btn).performClick();
		assertEquals("What colour is the border of warning signs?", text(main, R.id.question_tv));
		assertEquals("", text(main, R.id.comment_tv));
		// Question 2 has no picture of its own, so the blank picture shows, and moving on has
		// cleared the previous comment.
		assertEquals(R.drawable.blankpic, shadowOf(((ImageView) main.findViewById(R.id.questioniv)).getDrawable()).getCreatedFromResId());
		LinearLayout answers = (LinearLayout) main.findViewById(R.id.answers_layout);
		assertEquals("1. Blue", ((TextView) answers.getChildAt(0)).getText().toString());
		// Tapping an answer line acts like its button, and "1. Blue" is wrong for question 2.
		answers.getChildAt(0).performClick();
		assertEquals("Answer is wrong", toast().getText().toString());
		assertEquals(Color.RED, toast().getCurrentTextColor());
		assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.wrong));
		assertEquals("Warning signs are white triangles with a red border.", text(main, R.id.comment_tv));

		// From the second question, previous returns to the first.
		main.findViewById(R.id.previous_btn).performClick();
		assertEquals("What does this sign mean?", text(main, R.id.question_tv));
	}

	@Test
	public void topicResultGivesItsSectionAndStarredModeOnlyTheStarred() {
		JalvirexActivity main = start();
		TopicActivity topic = open(main, R.id.topic_btn, TopicActivity.class);
		((Spinner) topic.findViewById(R.id.topic_spinner)).setSelection(1);
		ok(main, topic);
		assertEquals(Arrays.asList(5, 6, 7, 8), main.questionlist);
		assertEquals(1, prefs().getInt("topic_section_id", 0));

		main.findViewById(R.id.next_btn).performClick();
		// next shows question 6, which this click stars.
		main.findViewById(R.id.star_cb).performClick();
		topic = open(main, R.id.topic_btn, TopicActivity.class);
		assertEquals(1, ((Spinner) topic.findViewById(R.id.topic_spinner)).getSelectedItemPosition());
		((CheckBox) topic.findViewById(R.id.starred_cb)).setChecked(true);
		ok(main, topic);
		// Starred mode with one star in the section leaves one question.
		assertEquals(Arrays.asList(6), main.questionlist);
		assertTrue(prefs().getBoolean("starred_mode", false));

		// Unstarred, the question leaves starred mode once the list is made again.
		main.findViewById(R.id.star_cb).performClick();
		// OK with the topic screen as it opens keeps the section and starred mode; with no star
		// left the list is empty, the empty message shows and navigation is disabled.
		ok(main, open(main, R.id.topic_btn, TopicActivity.class));
		assertEquals("There are no questions in this topic", text(main, R.id.question_tv));
		assertFalse(main.findViewById(R.id.next_btn).isEnabled());
	}

	@Test
	public void optionsResultAppliesLanguageAndAutoAdvance() {
		JalvirexActivity main = start();
		OptionsActivity options = open(main, R.id.options_btn, OptionsActivity.class);
		((Spinner) options.findViewById(R.id.language_spinner)).setSelection(2);
		((CheckBox) options.findViewById(R.id.next_question_cb)).setChecked(true);
		((EditText) options.findViewById(R.id.next_question_delay_et)).setText("2");
		ok(main, options);
		// Position 2 is Russian, and the labels and the open question are shown again in it.
		assertEquals("Настройки", text(main, R.id.options_btn));
		assertEquals("Что означает этот знак?", text(main, R.id.question_tv));

		main.findViewById(R.id.AnswerButton2).performClick();
		assertEquals("Ответ неправильный", toast().getText().toString());
		// With a delay of 2 the next question opens exactly 2000 ms after the answer: not at 1999
		// ms, but at 2000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals("Что означает этот знак?", text(main, R.id.question_tv));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("Какого цвета кайма предупреждающих знаков?", text(main, R.id.question_tv));
	}
}
