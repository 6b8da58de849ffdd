/*
 * These tests start the app through LoadScreen, which loads the quizzes (unpacking the bundled
 * quiz on the first start), finishes, and starts MainActivity. restartQuizManager drops the
 * in-memory manager, so a later getInstance must read quizzes, share IDs and ID counters back from
 * disk. Other tests cover a LoadScreen recreated during a running load, the saving of
 * createTestQuizzes, and how the main list reacts to a download broadcast.
 */
package edu.ralnora.quizcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizManager;

public class StartTest extends QuizTestCase {

	/**
	 * Idling lets the load post its result; LoadScreen must then be finishing and must have asked
	 * for MainActivity, which startNext builds.
	 */
	private MainActivity startApp() {
		LoadScreen loadScreen = Robolectric.buildActivity(LoadScreen.class).setup().get();
		idle();
		assertTrue(loadScreen.isFinishing());
		return startNext(loadScreen, MainActivity.class);
	}

	@Test
	public void firstStartUnpacksTheBundledQuizAndListsIt() {
		MainActivity main = startApp();

		ListView list = (ListView) main.findViewById(R.id.quiz_list);
		assertEquals(1, list.getAdapter().getCount());
		Quiz quiz = (Quiz) list.getAdapter().getItem(0);
		assertEquals("World capitals", quiz.getTitle());
		assertEquals("Five capitals of the world", quiz.getDescription());
		assertEquals(5, quiz.getQuestions().size());
		assertEquals("Paris", quiz.getEntry(0).getAnswer());
		assertEquals(Arrays.asList("Lyon", "Marseille", "Nice"), quiz.getEntry(0).getWrongAnswers());
		assertTrue(quiz.getEntry(4).getWrongAnswers().isEmpty());
		// After unpacking, no file named zip is left in the save directory, and the quiz's own
		// folder holds its info file.
		assertFalse(new File(QuizManager.getSaveDirectory(), "zip").exists());
		assertTrue(new File(QuizManager.getSaveDirectory(), quiz.getID() + "/info").exists());
	}

	@Test
	public void recreatedLoadScreenTakesOverTheRunningLoad() {
		List<Runnable> queued = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		// The load's task is queued, so recreate happens while the load is still running, and the
		// new LoadScreen must pick it up.
		ActivityController<LoadScreen> controller = Robolectric.buildActivity(LoadScreen.class).setup();
		LoadScreen recreated = controller.recreate().get();
		// Tasks run one at a time with an idle between them, because a task or its posted result
		// can queue further tasks.
		while (!queued.isEmpty()) {
			queued.remove(0).run();
			idle();
		}

		startNext(recreated, MainActivity.class);
		assertEquals(1, QuizManager.getInstance().getQuizzes().size());
		// The static loader is cleared once the load completes, so the next start begins a new
		// load.
		assertNull(LoadScreen.loader);
	}

	@Test
	public void laterStartReadsTheSameQuizzesBackOnce() throws Exception {
		startApp();
		Quiz before = QuizManager.getInstance().getQuiz(0);
		// Set before the restart to show that the share ID is written to disk, not only kept in
		// memory.
		before.setShareID("ABC1234");
		int lastQuizID = QuizManager.getInstance().getNextQuizID();
		int lastQuestionID = QuizManager.getInstance().getNextQuestionID();

		restartQuizManager();
		MainActivity main = startApp();

		ListView list = (ListView) main.findViewById(R.id.quiz_list);
		assertEquals(1, list.getAdapter().getCount());
		Quiz after = (Quiz) list.getAdapter().getItem(0);
		assertEquals(before.getID(), after.getID());
		assertEquals("ABC1234", after.getShareID());
		assertEquals(5, after.getQuestions().size());
		for (int i = 0; i < 5; i++) {
			assertEquals(before.getEntry(i).getID(), after.getEntry(i).getID());
			assertEquals(before.getEntry(i).getQuestion(), after.getEntry(i).getQuestion());
		}
		// Each counter, read after the restart, is one more than the last value read before it
		// (for example 7, then 8), so IDs are not handed out twice.
		assertEquals(lastQuizID + 1, QuizManager.getInstance().getNextQuizID());
		assertEquals(lastQuestionID + 1, QuizManager.getInstance().getNextQuestionID());
	}

	@Test
	public void createTestQuizzesSavesThreeQuizzes() throws Exception {
		QuizManager.getInstance().createTestQuizzes();

		restartQuizManager();
		QuizManager qm = QuizManager.getInstance();
		// The titles come back as A, B, C in that order after a restart, so all three quizzes were
		// saved.
		assertEquals("[A, B, C]", qm.getQuizzes().toString());
		Quiz a = qm.getQuiz(0);
		assertEquals(4, a.getQuestions().size());
		assertEquals("A frog", a.getEntry(0).getAnswer());
		assertEquals("An ant", a.getEntry(3).getAnswer());
		assertTrue(qm.getQuiz(1).getQuestions().isEmpty());
	}

	@Test
	public void listFollowsDownloadsAndTapOpensTheTappedQuiz() {
		saveQuiz("First");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.quiz_list);
		assertEquals(1, list.getAdapter().getCount());

		saveQuiz("Second");
		// Main reloads its list on this broadcast; before it, the second saved quiz is not shown.
		main.sendBroadcast(new Intent("DOWNLOAD_FINISHED"));
		idle();
		assertEquals(2, list.getAdapter().getCount());

		// Tapping position 1 must open the detail of Second, the quiz at that index.
		shadowOf(list).performItemClick(1);
		QuizDetailActivity detail = startNext(main, QuizDetailActivity.class);
		assertEquals("Second", ((TextView) detail.findViewById(R.id.title)).getText().toString());
	}
}
