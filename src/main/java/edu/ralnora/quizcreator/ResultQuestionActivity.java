/*
 * Shows one answered question after a quiz run, next to the player's answer. The current question
 * index is a position in the play order: getQuestionsOrder maps it to the entry's index in the
 * quiz, while getAnswers is read at that same position, so both lists must line up with the order
 * in which questions were answered.
 */
package edu.ralnora.quizcreator;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import edu.ralnora.quizcreator.data.QuizEntry;
import edu.ralnora.quizcreator.data.QuizManager;

public class ResultQuestionActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_result_question);

		// get the answers and question from one question from the quiz:

		QuizManager qm =  QuizManager.getInstance();
		// For example, with order [2, 0, 1] and current index 1, entry 0 is shown and the answer
		// at position 1 is compared with it.
		QuizEntry entry = qm.getCurrentQuiz().getEntry(
				qm.getQuestionsOrder().get(qm.getCurrentQuestionIndex()));

		((TextView)findViewById(R.id.question)).setText(entry.getQuestion());
		((ImageView)findViewById(R.id.image)).setImageBitmap(entry.getImage());

		// presents the answer data in different object depending on if the 
		// answer would have been correct or not:

		String providedAnswer = qm.getAnswers().get(qm.getCurrentQuestionIndex());
		String correctAnswer = entry.getAnswer();

		TextView correctAnswerTitleView = (TextView)findViewById(R.id.correct_answer_title);
		TextView correctAnswerView = (TextView)findViewById(R.id.correct_answer);
		TextView answerTitleView = (TextView)findViewById(R.id.answer_title);
		TextView answerView = (TextView)findViewById(R.id.answer);

		// The comparison is exact and case-sensitive, so only identical text counts as correct;
		// then a single "Answer" row is shown and the "Your answer" pair is hidden.
		if (providedAnswer.equals(correctAnswer)) {
			correctAnswerTitleView.setText("Answer");
			correctAnswerView.setText(correctAnswer);

			// hide answer:
			answerTitleView.setVisibility(View.GONE);
			answerView.setVisibility(View.GONE);
		} else {
			correctAnswerTitleView.setText("Correct answer");
			correctAnswerView.setText(correctAnswer);
			answerTitleView.setText("Your answer");
			answerView.setText(providedAnswer);
		}


	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_result_question, menu);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

}
