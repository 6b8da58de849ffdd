package edu.ralnora.quizcreator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import edu.ralnora.quizcreator.data.QuizEntry;
import edu.ralnora.quizcreator.data.QuizManager;

import java.util.List;

/**
 * Shows one question. Each answer finishes this activity and starts a fresh one for the next
 * question, so going back never reopens an answered question.
 */
public class QuestionViewActivity extends CustomActivity {
	
	private int quizIndex, questionIndex;
	private MenuItem continueItem;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_view);
		// The indices are read once here. Later changes in QuizManager for the next question do
		// not affect this instance.
		quizIndex = QuizManager.getInstance().getCurrentQuizIndex();
		questionIndex = QuizManager.getInstance().getCurrentQuestionIndex();
		
		//showing the question from the quiz
		QuizEntry entry = QuizManager.getInstance().getQuiz(quizIndex).getEntry(questionIndex);
		TextView question = (TextView)findViewById(R.id.quizQuestion);
		question.setText(entry.getQuestion());
		
		//showing the question image of the question
		ImageView image = (ImageView)findViewById(R.id.quizImage);
		
		// Without an image the view is hidden, so its scroll-on-click listener can't fire.
		if (entry.getImage() != null)
			image.setImageBitmap(entry.getImage());
		else
			image.setVisibility(View.GONE);
		
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		//when you press the image it will scroll to the buttom
		image.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            scrollView.fullScroll(View.FOCUS_DOWN);
	        }
	    });
	    
		List<String> answers = QuizManager.getInstance().getQuiz(quizIndex).getAnswers(questionIndex);
		RadioGroup options = (RadioGroup)findViewById(R.id.answerOptions);
		//creating the answerbuttons alternatives
		for (int i = 0; i < answers.size(); i++) {
			RadioButton choice = new RadioButton(this);
			choice.setText(answers.get(i));
			choice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//Make the continue button enabled
					continueItem.setEnabled(true);
					continueItem.setIcon(R.drawable.ic_action_next);
					//and opens the options menu so the redraw occurs
					openOptionsMenu();
				}
			});
			options.addView(choice);
		}
		// The pointer is zero-based; pointer 0 of 5 questions shows "Question 1/5".
		setTitle("Question " + (QuizManager.getInstance().getQuestionPointer()+1) 
				+ "/" + QuizManager.getInstance().getQuiz(quizIndex).getQuestions().size());

		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_question_view, menu);
		
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    // Assumes the next-question action is the first item in the menu resource. It starts
	    // disabled until an answer is chosen.
	    continueItem = menu.getItem(0);
	    continueItem.setEnabled(false);
	    continueItem.setIcon(R.drawable.ic_action_next_disabled);
	    return true;
	}
	
	//When you click continue or go back
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			//goes to the previous screen
			this.finish();
			break;
		case R.id.next_question:
			//Moves forward in the quiz
			RadioGroup options = (RadioGroup)findViewById(R.id.answerOptions);
			// -1 means no radio button is checked.
			if (options.getCheckedRadioButtonId() == -1) {
				Toast.makeText(this, "You have to select an answer", Toast.LENGTH_SHORT).show();
				break;
			}
			//For the answer
			RadioButton selected = (RadioButton)findViewById(options.getCheckedRadioButtonId());
        	// Pass this answer to the quizManager:
			QuizManager.getInstance().provideAnswer(selected.getText().toString());
			// next question from the list:
			int nextIndex = QuizManager.getInstance().getNextQuestionIndex();
			// No questions are left. Thumbnails are loaded for the result list.
			if (nextIndex == QuizManager.NO_MORE_QUESTIONS) {
				QuizManager.getInstance().getCurrentQuiz().loadThumbnailImages();
				// end quiz and show results:
				Intent intent = new Intent(this, ResultListActivity.class);
				startActivity(intent);
				// block "go back" from this activity:
				finish();
			}  else {
				// set next question index as the current one:
				QuizManager.getInstance().setCurrentQuestionIndex(nextIndex);
				// The next question's image is loaded before the new instance reads it in
				// onCreate.
				QuizManager.getInstance().getCurrentQuiz().loadQuestionImage(nextIndex);
				// create next question activity:
				Intent intent = new Intent(this, QuestionViewActivity.class);
				startActivity(intent);
				
				// block "go back" from this activity:
				finish();
			}
			break;
		default:
            return super.onOptionsItemSelected(item);
		}

		return true;
	}

}
