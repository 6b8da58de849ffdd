package edu.ralnora.quizcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizManager;

public class QuizDetailTest extends QuizTestCase {

	private static QuizDetailActivity openDetail(int index) {
		QuizManager.getInstance().setCurrentQuizIndex(index);
		return Robolectric.buildActivity(QuizDetailActivity.class).setup().get();
	}

	private static String text(QuizDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/** Asserts the action's enabled state and the icon it shows. */
	private static void assertAction(QuizDetailActivity detail, String field, boolean enabled, int icon) throws Exception {
		Field option = QuizDetailActivity.class.getDeclaredField(field);
		option.setAccessible(true);
		MenuItem item = (MenuItem) option.get(detail);
		assertEquals(field, enabled, item.isEnabled());
		assertEquals(field, icon, shadowOf(item.getIcon()).getCreatedFromResId());
	}

	@Test
	public void detailOfASharedQuizWithQuestions() throws Exception {
		Quiz quiz = saveQuiz("Rivers", new String[] { "Longest?", "Nile" }, new String[] { "Widest?", "Amazon" });
		quiz.setDescription("Water");
		quiz.setShareID("RIVER12");
		QuizDetailActivity detail = openDetail(0);

		assertEquals("Rivers", text(detail, R.id.title));
		assertEquals("Water", text(detail, R.id.description));
		assertEquals("2", text(detail, R.id.questions));
		assertEquals("RIVER12", text(detail, R.id.share_id));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.share_id_h).getVisibility());
		assertAction(detail, "deleteOption", true, R.drawable.ic_action_delete);
		assertAction(detail, "shareOption", true, R.drawable.ic_action_share);
		assertAction(detail, "editOption", true, R.drawable.ic_action_edit);
		assertAction(detail, "playOption", true, R.drawable.ic_action_play);

		shadowOf(detail).clickMenuItem(android.R.id.home);
		Intent home = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void detailOfAnEmptyQuizWithoutShareID() throws Exception {
		saveQuiz("Empty");
		QuizDetailActivity detail = openDetail(0);

		assertEquals("0", text(detail, R.id.questions));
		assertEquals(View.GONE, detail.findViewById(R.id.share_id).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.share_id_h).getVisibility());
		assertAction(detail, "deleteOption", true, R.drawable.ic_action_delete);
		assertAction(detail, "shareOption", false, R.drawable.ic_action_upload_disabled);
		assertAction(detail, "editOption", true, R.drawable.ic_action_edit);
		assertAction(detail, "playOption", false, R.drawable.ic_action_play_disabled);
	}

	@Test
	public void deleteAsksAndYesRemovesTheQuizWithItsFiles() {
		saveQuiz("Keep");
		Quiz doomed = saveQuiz("Doomed", new String[] { "Why?", "Because" });
		File folder = new File(QuizManager.getSaveDirectory(), String.valueOf(doomed.getID()));
		QuizDetailActivity detail = openDetail(1);

		shadowOf(detail).clickMenuItem(R.id.quiz_detail_delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete \"Doomed\"?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("[Keep]", QuizManager.getInstance().getQuizzes().toString());
		assertFalse(folder.exists());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void deleteAnsweredNoKeepsTheQuiz() {
		Quiz quiz = saveQuiz("Stays", new String[] { "Why?", "Because" });
		QuizDetailActivity detail = openDetail(0);

		shadowOf(detail).clickMenuItem(R.id.quiz_detail_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		assertEquals(1, QuizManager.getInstance().getQuizzes().size());
		assertTrue(new File(QuizManager.getSaveDirectory(), quiz.getID() + "/info").exists());
		assertFalse(detail.isFinishing());
	}
}
