/*
 * Each test starts an HTTP server on a free loopback port, backed by a fresh temp folder, and
 * points the quiz.server system property at it. The tests then drive the detail, main and download
 * screens through Robolectric. A test checks the result in four places: the quiz's share ID, zips
 * in the app's save directory, files in the server folder, and the progress views. Helpers such as
 * share and download fire the UI actions. Some tests swap the inline AsyncTask executor for a
 * queue, so a check or download stays pending while other screens act.
 */
package edu.ralnora.quizcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizManager;
import stubs.QuizServer;

/** Sharing and downloading against the quiz server stand-in on a free loopback port. */
public class ShareAndDownloadTest extends QuizTestCase {
	/**
	 * Created in startServer and stopped in stopServer for every test, so no uploads carry over
	 * between tests.
	 */
	private HttpServer server;
	/**
	 * The server writes CODE.zip and CODE.hash here, so counting or probing its files shows
	 * whether an upload happened.
	 */
	private File serverFolder;

	@Before
	public void startServer() throws Exception {
		serverFolder = Files.createTempDirectory("quiz-server").toFile();
		// Port 0 lets the server pick a free port; the port it actually bound is read back on the
		// next line to build the URL.
		server = QuizServer.start(0, serverFolder);
		// The trailing slash matters: the server's contexts are /quiz.php and /downloadQuiz.php,
		// which are named relative to this base.
		System.setProperty("quiz.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Cleared so the URL of a stopped server cannot reach a later test.
		System.clearProperty("quiz.server");
	}

	/**
	 * Always opens index 0. Window focus is given because, without it, sharing shows no upload
	 * question (see checkWithoutWindowFocusAsksNothingAndDeletesTheZip).
	 */
	private static QuizDetailActivity openDetail() {
		QuizManager.getInstance().setCurrentQuizIndex(0);
		return Robolectric.buildActivity(QuizDetailActivity.class).setup().windowFocusChanged(true).get();
	}

	/**
	 * The zip the app builds in the save directory while sharing, named by quiz ID; tests assert
	 * that it is gone afterwards.
	 */
	private static File zipOf(Quiz quiz) {
		return new File(QuizManager.getSaveDirectory(), quiz.getID() + ".zip");
	}

	/** Shares the first quiz from its detail and answers the upload question. */
	private static QuizDetailActivity share(boolean upload) {
		QuizDetailActivity detail = openDetail();
		// Reset so that getLatestAlertDialog returns this share's question and not a dialog from
		// earlier in the test.
		ShadowAlertDialog.reset();
		shadowOf(detail).clickMenuItem(R.id.quiz_detail_share);
		// The check already ran inline on the executor set in freshApp; idling lets its posted
		// result show the dialog.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(upload ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return detail;
	}

	@Test
	public void shareUploadsAnUnknownQuizAndAKnownOneGetsItsCodeAtOnce() throws Exception {
		Quiz quiz = saveQuiz("Moons", new String[] { "Largest?", "Ganymede" });
		QuizDetailActivity detail = openDetail();
		shadowOf(detail).clickMenuItem(R.id.quiz_detail_share);
		// The private deleteOption item is read by reflection; it must stay disabled while the
		// check runs and be enabled again at the end.
		Field deleteOption = QuizDetailActivity.class.getDeclaredField("deleteOption");
		deleteOption.setAccessible(true);
		assertFalse(((MenuItem) deleteOption.get(detail)).isEnabled());
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Upload \"Moons\""));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		String code = quiz.getShareID();
		// Server codes are 7 characters drawn from uppercase letters and digits, so they fit this
		// pattern.
		assertTrue(code.matches("[A-Z0-9]{7}"));
		assertEquals(code, ((TextView) detail.findViewById(R.id.share_id)).getText().toString());
		assertFalse(zipOf(quiz).exists());
		assertTrue(new File(serverFolder, code + ".zip").exists());
		// The first child of the progress container is the share's progress row, which should
		// stand at 100 once the upload finishes.
		LinearLayout progress = (LinearLayout) ((LinearLayout) detail.findViewById(R.id.progress_bar_container)).getChildAt(0);
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress_bar)).getProgress());
		assertTrue(((MenuItem) deleteOption.get(detail)).isEnabled());

		// With the share ID cleared, sharing asks the server again. The server already holds a
		// matching CODE.hash, so it answers the old code: no question is shown and the code comes
		// back unchanged.
		quiz.setShareID("");
		ShadowAlertDialog.reset();
		shadowOf(openDetail()).clickMenuItem(R.id.quiz_detail_share);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(code, quiz.getShareID());
	}

	@Test
	public void uploadAnsweredNoDeletesTheZip() {
		Quiz quiz = saveQuiz("Stars", new String[] { "Nearest?", "Sun" });
		share(false);
		assertEquals("", quiz.getShareID());
		assertFalse(zipOf(quiz).exists());
		// Answering no writes neither CODE.zip nor CODE.hash, so the folder stays empty.
		assertEquals(0, serverFolder.list().length);
	}

	@Test
	public void checkWithoutWindowFocusAsksNothingAndDeletesTheZip() {
		Quiz quiz = saveQuiz("Hidden", new String[] { "Where?", "Here" });
		QuizManager.getInstance().setCurrentQuizIndex(0);
		QuizDetailActivity detail = Robolectric.buildActivity(QuizDetailActivity.class).setup().windowFocusChanged(false).get();
		ShadowAlertDialog.reset();
		shadowOf(detail).clickMenuItem(R.id.quiz_detail_share);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(zipOf(quiz).exists());
		assertEquals("", quiz.getShareID());
	}

	@Test
	public void unreachableServerSetsNoShareID() {
		Quiz quiz = saveQuiz("Comets", new String[] { "Famous?", "Halley" });
		// Stopping the server before sharing makes the check's connection fail, which must end in
		// the error toast and no share ID.
		server.stop(0);
		shadowOf(openDetail()).clickMenuItem(R.id.quiz_detail_share);
		idle();
		assertEquals("Failed to execute operation", ShadowToast.getTextOfLatestToast());
		assertEquals("", quiz.getShareID());
	}

	@Test
	public void shareWithAShareIDSendsTheCode() {
		// A quiz that already has a share ID skips the server and goes straight to a send chooser.
		saveQuiz("Shared", new String[] { "Q?", "A" }).setShareID("SHARED1");
		QuizDetailActivity detail = openDetail();
		shadowOf(detail).clickMenuItem(R.id.quiz_detail_share);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		// The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("SHARED1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aRunningCheckStaysWithItsQuizWhenAnEarlierQuizIsDeleted() {
		saveQuiz("First");
		saveQuiz("Moons", new String[] { "Largest?", "Ganymede" });
		List<Runnable> queued = new ArrayList<Runnable>();
		// From here on, tasks are queued and not run, so the Moons check is still pending when
		// First is deleted.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		QuizManager.getInstance().setCurrentQuizIndex(1);
		shadowOf(Robolectric.buildActivity(QuizDetailActivity.class).setup().get()).clickMenuItem(R.id.quiz_detail_share);
		// openDetail opens index 0, which is First; deleting it moves Moons from index 1 to index
		// 0.
		shadowOf(openDetail()).clickMenuItem(R.id.quiz_detail_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The check's progress and answer now show on the Moons detail, at index 0
		QuizDetailActivity moons = openDetail();
		assertEquals(View.VISIBLE, ((LinearLayout) moons.findViewById(R.id.progress_bar_container)).getChildAt(0).getVisibility());
		// The check finishes only after the deletion, yet its question must still name Moons.
		queued.forEach(Runnable::run);
		idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Upload \"Moons\""));
	}

	/**
	 * Does not idle, so each caller chooses whether the download finishes now or is held in a
	 * queue.
	 */
	private static DownloadActivity download(String code) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.main_add_shared);
		DownloadActivity download = startNext(main, DownloadActivity.class);
		((EditText) download.findViewById(R.id.download_code)).setText(code);
		download.findViewById(R.id.download_button).performClick();
		return download;
	}

	@Test
	public void downloadBringsAnUploadedQuizBackAsANewOne() {
		Quiz original = saveQuiz("Seas", new String[] { "Saltiest?", "Dead Sea", "Red Sea" }, new String[] { "Largest?", "Pacific" });
		share(true);
		String code = original.getShareID();
		// Main is built before the download, so the count check shows that its list picks up the
		// finished quiz.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		download(code);
		idle();

		ListView list = (ListView) main.findViewById(R.id.quiz_list);
		assertEquals(2, list.getAdapter().getCount());
		// The copy lands after the original at index 1, with new quiz and question IDs but the
		// same content and share code.
		Quiz copy = QuizManager.getInstance().getQuiz(1);
		assertNotEquals(original.getID(), copy.getID());
		assertEquals("Seas", copy.getTitle());
		assertEquals(code, copy.getShareID());
		assertEquals(2, copy.getQuestions().size());
		for (int i = 0; i < 2; i++) {
			assertEquals(original.getEntry(i).getQuestion(), copy.getEntry(i).getQuestion());
			assertEquals(original.getEntry(i).getWrongAnswers(), copy.getEntry(i).getWrongAnswers());
			assertNotEquals(original.getEntry(i).getID(), copy.getEntry(i).getID());
		}
		assertTrue(DownloadActivity.downloaders.isEmpty());
	}

	@Test
	public void unknownCodeAddsNothing() {
		// NOPE123 fits the code pattern, but the server has no such zip, so it answers 404.
		DownloadActivity download = download("NOPE123");
		idle();
		assertEquals("Quiz not found", ShadowToast.getTextOfLatestToast());
		assertTrue(QuizManager.getInstance().getQuizzes().isEmpty());
		assertEquals(0, ((LinearLayout) download.findViewById(R.id.progress_bar_container)).getChildCount());
	}

	@Test
	public void downloadAbortedOnARecreatedScreenAddsNothingAndLeavesNoZip() {
		saveQuiz("Lakes", new String[] { "Deepest?", "Baikal" });
		share(true);
		List<Runnable> queued = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);

		download(QuizManager.getInstance().getQuiz(0).getShareID());
		// The running download is held in the static downloaders map, which is how a new screen
		// finds it.
		assertEquals(1, DownloadActivity.downloaders.size());
		// A recreated screen takes over the running download's progress view and abort button
		DownloadActivity recreated = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		recreated.findViewById(R.id.progress_abort).performClick();
		// The aborted download's queued work runs only now, after the abort; it must add nothing
		// and remove itself from the map.
		queued.forEach(Runnable::run);
		idle();

		assertEquals(0, ((LinearLayout) recreated.findViewById(R.id.progress_bar_container)).getChildCount());

		assertEquals(1, QuizManager.getInstance().getQuizzes().size());
		assertTrue(DownloadActivity.downloaders.isEmpty());
		// Checks each file in the save directory, so no zip left by the aborted download goes
		// unnoticed.
		for (String name : QuizManager.getSaveDirectory().list()) {
			assertFalse(name, name.endsWith(".zip"));
		}
	}
}
