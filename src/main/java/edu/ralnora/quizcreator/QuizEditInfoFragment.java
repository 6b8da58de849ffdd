/*
 * Lets the user edit the title, question and description of the quiz at the QuizManager's current
 * index, saving on every change. onCreateView fills three EditTexts from that quiz and registers
 * the fragment as their TextWatcher. afterTextChanged then reads all three fields, copies them
 * into the quiz and calls save. The quiz is looked up by index again on each save, so the current
 * quiz index must keep pointing at the quiz being edited while this fragment is shown.
 */
package edu.ralnora.quizcreator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizManager;

public class QuizEditInfoFragment extends SherlockFragment implements TextWatcher {
	
	private QuizManager qm = QuizManager.getInstance();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
			
		View view = inflater.inflate(R.layout.activity_quiz_edit_info, container, false);
		
		// The current quiz index must already name the quiz to edit when the view is built.
		Quiz quiz = qm.getQuiz(qm.getCurrentQuizIndex());
		
		EditText titleInput = (EditText) view.findViewById(R.id.edit_title_input);
		// The stored text is set before the listener is attached, so filling the fields does not
		// trigger a save.
		titleInput.setText(quiz.getTitle());
		titleInput.addTextChangedListener(this);
		
		EditText questionInput = (EditText) view.findViewById(R.id.edit_question_input);
		questionInput.setText(quiz.getQuestion());
		questionInput.addTextChangedListener(this);
		
		EditText descriptionInput = (EditText) view.findViewById(R.id.edit_description_input);
		descriptionInput.setText(quiz.getDescription());
		descriptionInput.addTextChangedListener(this);
		
		return view;
	}

	
	@Override
	public void afterTextChanged(Editable s) {
		// A change in any one field saves all three, because saveQuiz reads every input rather
		// than only the edited one.
		saveQuiz();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//Do nothing
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//Do nothing
	}

	//Stores the current input values in the quiz and saves it
	private void saveQuiz() {
		EditText titleInput = (EditText) getView().findViewById(R.id.edit_title_input);
		String nTitle = titleInput.getText().toString();
		
		EditText descriptionInput = (EditText) getView().findViewById(R.id.edit_description_input);
		String nDescription = descriptionInput.getText().toString();
		
		EditText questionInput = (EditText) getView().findViewById(R.id.edit_question_input);
		String nQuestion = questionInput.getText().toString();
        		
		Quiz quiz = qm.getQuiz(qm.getCurrentQuizIndex());
        
		quiz.setTitle(nTitle);
		quiz.setQuestion(nQuestion);
		quiz.setDescription(nDescription);
        
        quiz.save();

	}
	
}
