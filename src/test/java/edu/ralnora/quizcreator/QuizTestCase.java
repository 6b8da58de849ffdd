package edu.ralnora.quizcreator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizEntry;
import edu.ralnora.quizcreator.data.QuizManager;

/**
 * Clears the app's static state between tests, as a fresh start of the app would, and runs
 * AsyncTasks on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QuizTestCase {

	@Before
	public void freshApp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		restartQuizManager();
		LoadScreen.loader = null;
		DownloadActivity.downloaders.clear();
		Field uploaders = QuizDetailActivity.class.getDeclaredField("uploaders");
		uploaders.setAccessible(true);
		((Map<?, ?>) uploaders.get(null)).clear();
	}

	@After
	public void resetExecutor() {
		ShadowPausedAsyncTask.reset();
	}

	/** Drops the QuizManager instance, so the next getInstance reads everything back from disk. */
	protected static void restartQuizManager() throws Exception {
		Field instance = QuizManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		QuizManager.setContext(RuntimeEnvironment.getApplication());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one asked for, as Android would. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** A saved quiz with one question for each (question, answer, wrong answers...) row. */
	protected static Quiz saveQuiz(String title, String[]... questions) {
		Quiz quiz = new Quiz();
		quiz.setTitle(title);
		for (String[] question : questions) {
			QuizEntry entry = new QuizEntry();
			entry.setQuestion(question[0]);
			entry.setAnswer(question[1]);
			for (int i = 2; i < question.length; i++) {
				entry.addWrongAnswer(question[i]);
			}
			quiz.addEntry(entry);
			quiz.saveQuestion(quiz.getQuestions().indexOf(entry));
		}
		QuizManager.getInstance().addQuiz(quiz);
		return quiz;
	}
}
