/*
 * Builds the rows of a finished quiz: each row shows a question and its correct answer, plus the
 * given answer when it differs, on a tinted background. A row's position is mapped through the
 * QuizManager's question order to find the quiz entry. The given answer is read from the adapter's
 * list at that same position, so both lists must follow the same order.
 */
package edu.ralnora.quizcreator.layout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import edu.ralnora.quizcreator.R;
import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizEntry;
import edu.ralnora.quizcreator.data.QuizManager;

import java.util.List;

public class ResultAdapter extends ArrayAdapter<String> {
	private int layoutResourceId;
	private Context context;
	private List<String> answers;
	private Quiz quiz;
	/**
	 * ARGB colours with alpha 0x44, so the row tint is mostly transparent.
	 */
	private int colourOrange = 0x44FF4F00;
	private int colourDarkGreen = 0x44008D6C;
	QuizManager qm = QuizManager.getInstance();

	public ResultAdapter(Context context, int textViewResourceId, List<String> items) {
		super(context, textViewResourceId, items);

		layoutResourceId = textViewResourceId;
		this.context = context;
		// The quiz is taken once here; rows of an existing adapter keep using it even if the
		// current quiz later changes.
		quiz = qm.getCurrentQuiz();
		this.answers = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View view = convertView;
		QuestionHolder holder = null;

		if (view == null) {
			// ROW INFLATION
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(layoutResourceId, parent, false);

			holder = new QuestionHolder();
			holder.imgIcon = (ImageView) view.findViewById(R.id.result_thumbnail);
			holder.txtQ = (TextView) view.findViewById(R.id.result_question);
			holder.txtA = (TextView) view.findViewById(R.id.result_correct);				
			holder.txtG = (TextView) view.findViewById(R.id.result_given);


			view.setTag(holder);

		} else {
			holder = (QuestionHolder) view.getTag();
		}

		// For example, with question order [2, 0, 1], row 0 shows entry 2 and compares its answer
		// with answers.get(0).
		QuizEntry quizEntry = quiz.getEntry(qm.getQuestionsOrder().get(position));
		holder.txtQ.setText("Q: " + quizEntry.getQuestion());
		holder.txtA.setText("A: " + quizEntry.getAnswer());

		// Both branches set visibility and background because a reused row may still carry the
		// state of an earlier row.
		if (!answers.get(position).equals(quizEntry.getAnswer())) {				
			holder.txtG.setText("G: " + answers.get(position));			
			holder.txtG.setVisibility(View.VISIBLE);
			view.setBackgroundColor(colourOrange);
		} else {
			holder.txtG.setVisibility(View.GONE);
			view.setBackgroundColor(colourDarkGreen);
		}

		holder.imgIcon.setImageBitmap(quizEntry.getThumbnail());

		return view;
	}


	private class QuestionHolder {
		ImageView imgIcon;
		TextView txtQ;
		TextView txtA;
		TextView txtG;		
	}
}
