/*
 * Drives ExamActivity as the launcher starts it and checks its clock, its pass and fail rules,
 * pausing and leaving. Helpers open the exam from a launcher, answer a slot right or wrong through
 * its buttons, and advance the main looper's clock, which also drives the exam's countdown.
 */
package org.jalvirex.redcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {

	static ExamActivity startFromLauncher() {
		JalvirexActivity main = JalvirexActivityTest.start();
		main.findViewById(R.id.exam_btn).performClick();
		// Building the exam from the intent the launcher actually started tests the extras exactly
		// as they are sent.
		return Robolectric.buildActivity(ExamActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static int id(ExamActivity exam, String name) {
		return exam.getResources().getIdentifier(name, "id", exam.getPackageName());
	}

	/** Opens the slot and answers its question right, or wrong with answer 5, which no question has. */
	static void answer(ExamActivity exam, int slot, boolean right) {
		exam.findViewById(id(exam, "QuestionButton" + slot)).performClick();
		// Slots are 1-based and questionlist is 0-based, so slot 1 reads questionlist[0].
		int questionno = exam.questionlist[slot - 1];
		int answerno = right ? Integer.parseInt(exam.questions_correct_answer[questionno - 1]) : 5;
		exam.findViewById(id(exam, "AnswerButton" + answerno)).performClick();
	}

	static void wait(Duration duration) {
		// Moves the paused main looper's clock forward and runs every message that falls due, so
		// the timers advance without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	static void assertAllLocked(ExamActivity exam) {
		for (int i = 1; i <= 10; i++) assertFalse(exam.findViewById(id(exam, "QuestionButton" + i)).isEnabled());
		for (int i = 1; i <= 5; i++) assertFalse(exam.findViewById(id(exam, "AnswerButton" + i)).isEnabled());
	}

	@Test
	public void examCountsDownAndLocksEachAnsweredSlot() {
		ExamActivity exam = startFromLauncher();
		// The first tick comes after 100 ms, so the display shows 15:00 and, one second later,
		// 14:59.
		wait(Duration.ofMillis(100));
		assertEquals("15:00", JalvirexActivityTest.text(exam, R.id.examtime_tv));
		wait(Duration.ofSeconds(1));
		assertEquals("14:59", JalvirexActivityTest.text(exam, R.id.examtime_tv));
		// Exam questions are drawn from the 12 questions of the test data.
		for (int questionno : exam.questionlist) assertTrue(questionno >= 1 && questionno <= 12);

		answer(exam, 1, true);
		assertEquals("Answer is correct", JalvirexActivityTest.toast().getText().toString());
		assertFalse(exam.findViewById(R.id.QuestionButton1).isEnabled());
		// The list of unanswered slots ends with a space; the answered slot 1 drops out and its
		// button is disabled.
		assertEquals("2 3 4 5 6 7 8 9 10 ", JalvirexActivityTest.text(exam, R.id.leftquestions_tv));

		answer(exam, 2, false);
		assertTrue(JalvirexActivityTest.toast().getText().toString().startsWith("Answer is wrong. Question "));
		assertEquals("3 4 5 6 7 8 9 10 ", JalvirexActivityTest.text(exam, R.id.leftquestions_tv));
	}

	@Test
	public void nineRightPassAndTwoWrongFail() {
		ExamActivity exam = startFromLauncher();
		for (int slot = 1; slot <= 8; slot++) answer(exam, slot, true);
		answer(exam, 9, false);
		// Eight right answers and one wrong one leave the exam running; the tenth right answer
		// makes 9 of 10, a pass.
		assertTrue(exam.exam_is_running);
		answer(exam, 10, true);
		assertEquals("You passed the exam", JalvirexActivityTest.text(exam, R.id.leftquestions_tv));
		assertAllLocked(exam);

		exam = startFromLauncher();
		// One wrong answer is allowed; the second ends the exam at once, before the other slots
		// are answered.
		answer(exam, 1, false);
		assertTrue(exam.exam_is_running);
		answer(exam, 2, false);
		assertEquals("You did not pass the exam", JalvirexActivityTest.text(exam, R.id.leftquestions_tv));
		assertAllLocked(exam);
		// After a result, back leaves at once.
		exam.onBackPressed();
		assertTrue(exam.isFinishing());
	}

	@Test
	public void clockGoesOnWhenTheUserComesBack() {
		JalvirexActivity main = JalvirexActivityTest.start();
		main.findViewById(R.id.exam_btn).performClick();
		ActivityController<ExamActivity> controller = Robolectric.buildActivity(ExamActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		wait(Duration.ofMillis(100));
		// While the exam is stopped, five seconds pass without a tick: the display stays at 15:00
		// and counts on after restart.
		controller.pause().stop();
		wait(Duration.ofSeconds(5));
		assertEquals("15:00", JalvirexActivityTest.text(controller.get(), R.id.examtime_tv));
		controller.restart().resume();
		wait(Duration.ofSeconds(1));
		assertEquals("14:59", JalvirexActivityTest.text(controller.get(), R.id.examtime_tv));
	}

	@Test
	public void runningOutOfTimeFails() {
		ExamActivity exam = startFromLauncher();
		// The clock ticks each second from 0.1 s; one long idle runs fewer ticks than it should.
		for (int second = 0; second < 901; second++) wait(Duration.ofSeconds(1));
		// After 901 ticks the clock shows 00:00 but the exam is not yet over; the next tick ends
		// it as a fail.
		assertEquals("00:00", JalvirexActivityTest.text(exam, R.id.examtime_tv));
		assertTrue(exam.exam_is_running);
		wait(Duration.ofSeconds(1));
		assertEquals("You did not pass the exam", JalvirexActivityTest.text(exam, R.id.leftquestions_tv));
		assertAllLocked(exam);
	}

	@Test
	public void backWhileRunningAsksFirst() {
		ExamActivity exam = startFromLauncher();
		exam.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stop exam?", shadowOf(dialog).getMessage().toString());
		// The negative button keeps the exam open; the looper is idled so that the click's work
		// runs before the check.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exam.isFinishing());

		exam.onBackPressed();
		// The positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exam.isFinishing());
	}
}
