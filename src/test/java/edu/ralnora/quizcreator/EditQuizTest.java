package edu.ralnora.quizcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizManager;

public class EditQuizTest extends QuizTestCase {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static File entryFolder(Quiz quiz, int index) {
		return new File(QuizManager.getSaveDirectory(), quiz.getID() + "/" + quiz.getEntry(index).getID());
	}

	@Test
	public void newQuizFromTheMainMenuKeepsItsTitle() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.main_add_new);
		EditQuizActivity edit = startNext(main, EditQuizActivity.class);
		type(edit, R.id.edit_title_input, "Birds");
		type(edit, R.id.edit_description_input, "Feathers");

		restartQuizManager();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.quiz_list);
		assertEquals(1, list.getAdapter().getCount());
		Quiz quiz = (Quiz) list.getAdapter().getItem(0);
		assertEquals("Birds", quiz.getTitle());
		assertEquals("Feathers", quiz.getDescription());
	}

	@Test
	public void questionWithWrongAnswersAndImageIsSavedAndListed() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.main_add_new);
		ActivityController<EditQuizActivity> editController = Robolectric.buildActivity(EditQuizActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		EditQuizActivity edit = editController.get();
		shadowOf(edit).clickMenuItem(R.id.quiz_edit_add_question);
		EditQuestionActivity question = startNext(edit, EditQuestionActivity.class);
		type(question, R.id.edit_question, "Which bird is black?");
		type(question, R.id.edit_answer, "Raven");
		type(question, R.id.edit_wrong_answers, "Swan\nDove\n");

		shadowOf(question).clickMenuItem(R.id.question_edit_image);
		ShadowActivity.IntentForResult pick = shadowOf(question).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		File picture = new File(question.getCacheDir(), "raven.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(question).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Quiz quiz = QuizManager.getInstance().getCurrentQuiz();
		File folder = entryFolder(quiz, 0);
		assertEquals(Arrays.asList("Which bird is black?", "Raven", "Swan", "Dove"),
				Files.readAllLines(new File(folder, "text").toPath()));
		assertTrue(new File(folder, "image").exists());
		Bitmap thumbnail = BitmapFactory.decodeFile(new File(folder, "thumbnail").getPath());
		assertEquals(100, thumbnail.getWidth());
		assertEquals(75, thumbnail.getHeight());

		question.finish();
		editController.pause().stop().restart().resume();
		ListView list = (ListView) edit.findViewById(R.id.question_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Q: Which bird is black?", ((TextView) row.findViewById(R.id.question_question)).getText().toString());
		assertEquals("A: Raven", ((TextView) row.findViewById(R.id.question_answer)).getText().toString());
	}

	@Test
	public void editingClearsTheShareIDAndRemovingDeletesTheFolder() throws Exception {
		Quiz quiz = saveQuiz("Trees", new String[] { "Tallest?", "Redwood" }, new String[] { "Oldest?", "Pine" });
		quiz.setShareID("TREES12");
		QuizManager.getInstance().setCurrentQuizIndex(0);
		QuizDetailActivity detail = Robolectric.buildActivity(QuizDetailActivity.class).setup().get();
		shadowOf(detail).clickMenuItem(R.id.quiz_detail_edit);
		EditQuizActivity edit = startNext(detail, EditQuizActivity.class);
		ListView list = (ListView) edit.findViewById(R.id.question_list);

		shadowOf(list).performItemClick(0);
		EditQuestionActivity question = startNext(edit, EditQuestionActivity.class);
		assertEquals("Redwood", ((EditText) question.findViewById(R.id.edit_answer)).getText().toString());
		type(question, R.id.edit_answer, "Sequoia");
		assertEquals("Sequoia", Files.readAllLines(new File(entryFolder(quiz, 0), "text").toPath()).get(1));
		assertEquals("", quiz.getShareID());
		assertEquals("", Files.readAllLines(new File(QuizManager.getSaveDirectory(), quiz.getID() + "/info").toPath()).get(3));

		File removed = entryFolder(quiz, 1);
		shadowOf(list).performItemClick(1);
		question = startNext(edit, EditQuestionActivity.class);
		shadowOf(question).clickMenuItem(R.id.question_edit_remove);
		assertTrue(question.isFinishing());
		assertFalse(removed.exists());
		assertEquals(1, quiz.getQuestions().size());
		assertEquals("Sequoia", quiz.getEntry(0).getAnswer());
	}
}
