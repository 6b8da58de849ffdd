package edu.ralnora.quizcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizEntry;
import edu.ralnora.quizcreator.data.QuizManager;

public class PlayTest extends QuizTestCase {

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static List<String> options(QuestionViewActivity view) {
		RadioGroup group = (RadioGroup) view.findViewById(R.id.answerOptions);
		List<String> options = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			options.add(((RadioButton) group.getChildAt(i)).getText().toString());
		}
		return options;
	}

	private static void choose(QuestionViewActivity view, String answer) {
		RadioGroup group = (RadioGroup) view.findViewById(R.id.answerOptions);
		group.getChildAt(options(view).indexOf(answer)).performClick();
		shadowOf(view).clickMenuItem(R.id.next_question);
	}

	@Test
	public void playAsksEveryQuestionOnceAndListsTheResults() {
		Quiz quiz = saveQuiz("Planets", new String[] { "Red planet?", "Mars", "Venus", "Jupiter" },
				new String[] { "Ringed planet?", "Saturn" }, new String[] { "Largest planet?", "Jupiter" },
				new String[] { "Hottest planet?", "Venus" });
		QuizEntry ringed = quiz.getEntry(1);
		ringed.setImage(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), true);
		quiz.saveQuestion(1);
		ringed.setImage(null, false);
		QuizManager.getInstance().setCurrentQuizIndex(0);
		QuizDetailActivity detail = Robolectric.buildActivity(QuizDetailActivity.class).setup().get();
		shadowOf(detail).clickMenuItem(R.id.quiz_detail_play);

		List<String> given = new ArrayList<String>();
		HashSet<Integer> asked = new HashSet<Integer>();
		QuestionViewActivity view = startNext(detail, QuestionViewActivity.class);
		shadowOf(view).clickMenuItem(R.id.next_question);
		assertEquals("You have to select an answer", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i <= 4; i++) {
			assertEquals("Question " + i + "/4", view.getTitle().toString());
			QuizEntry entry = quiz.getEntry(QuizManager.getInstance().getCurrentQuestionIndex());
			assertTrue(asked.add(entry.getID()));
			assertEquals(entry.getQuestion(), text(view.findViewById(R.id.quizQuestion)));
			assertEquals(entry == ringed ? View.VISIBLE : View.GONE, view.findViewById(R.id.quizImage).getVisibility());
			List<String> options = options(view);
			if (entry.getAnswer().equals("Mars")) {
				assertEquals(new HashSet<String>(Arrays.asList("Mars", "Venus", "Jupiter")), new HashSet<String>(options));
			} else {
				assertEquals(3, options.size());
				assertFalse(options.contains("Mars"));
			}
			// Wrong on Saturn's question, right on the others
			String answer = entry == ringed ? options.get(options.indexOf("Saturn") == 0 ? 1 : 0) : entry.getAnswer();
			given.add(answer);
			choose(view, answer);
			assertTrue(view.isFinishing());
			if (i < 4) {
				view = startNext(view, QuestionViewActivity.class);
			}
		}

		ResultListActivity results = startNext(view, ResultListActivity.class);
		ListView list = (ListView) results.findViewById(R.id.result_list);
		assertEquals(given, Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1),
				list.getAdapter().getItem(2), list.getAdapter().getItem(3)));
		int wrongRow = QuizManager.getInstance().getQuestionsOrder().indexOf(1);
		int rightRow = wrongRow == 0 ? 1 : 0;
		View wrong = list.getAdapter().getView(wrongRow, null, list);
		assertEquals(0x44FF4F00, ((ColorDrawable) wrong.getBackground()).getColor());
		assertEquals("G: " + given.get(wrongRow), text(wrong.findViewById(R.id.result_given)));
		View right = list.getAdapter().getView(rightRow, null, list);
		assertEquals(0x44008D6C, ((ColorDrawable) right.getBackground()).getColor());
		assertEquals(View.GONE, right.findViewById(R.id.result_given).getVisibility());

		shadowOf(list).performItemClick(wrongRow);
		ResultQuestionActivity result = startNext(results, ResultQuestionActivity.class);
		assertEquals("Ringed planet?", text(result.findViewById(R.id.question)));
		assertEquals("Correct answer", text(result.findViewById(R.id.correct_answer_title)));
		assertEquals("Saturn", text(result.findViewById(R.id.correct_answer)));
		assertEquals(given.get(wrongRow), text(result.findViewById(R.id.answer)));
		assertTrue(((ImageView) result.findViewById(R.id.image)).getDrawable() != null);

		shadowOf(list).performItemClick(rightRow);
		result = startNext(results, ResultQuestionActivity.class);
		assertEquals("Answer", text(result.findViewById(R.id.correct_answer_title)));
		assertEquals(given.get(rightRow), text(result.findViewById(R.id.correct_answer)));
		assertEquals(View.GONE, result.findViewById(R.id.answer).getVisibility());
		shadowOf(result).clickMenuItem(android.R.id.home);
		assertTrue(result.isFinishing());
	}
}
