package edu.ralnora.quizcreator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizManager;
import edu.ralnora.quizcreator.layout.QuestionAdapter;

/**
 * Edits the current quiz: its info through QuizEditInfoFragment and its questions. Current quiz
 * index -1 makes a new quiz first.
 */
public class EditQuizActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QuizManager qm = QuizManager.getInstance();
		// The new quiz is made current before the fragment reads it.
		if (qm.getCurrentQuizIndex() == -1) {
			Quiz quiz = new Quiz();
			quiz.save();
			qm.addQuiz(quiz);
			qm.setCurrentQuizIndex(qm.getQuizzes().indexOf(quiz));
		}
		setContentView(R.layout.activity_quiz_edit);
		// A restored activity gets its fragment back from the fragment manager
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.quiz_info, new QuizEditInfoFragment()).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilt on every start, so questions added, edited or removed show up on return.
		ListView listView = (ListView) findViewById(R.id.question_list);
		listView.setAdapter(new QuestionAdapter(this, R.layout.question_row,
				QuizManager.getInstance().getCurrentQuiz().getQuestions()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editQuestion(position);
			}
		});
	}

	private void editQuestion(int index) {
		// -1 marks that a new question is being created
		QuizManager.getInstance().setCurrentQuestionIndex(index);
		startActivity(new Intent(this, EditQuestionActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_quiz_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.quiz_edit_add_question) {
			editQuestion(-1);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
