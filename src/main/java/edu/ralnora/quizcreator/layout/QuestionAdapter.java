/*
 * Renders each quiz entry as a list row showing its thumbnail, the question after "Q: " and the
 * answer after "A: ". Rows are reused through a view holder: a newly inflated row stores its three
 * child views in a holder kept as the view's tag, and a reused row takes that holder back instead
 * of searching its children again.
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
import edu.ralnora.quizcreator.data.QuizEntry;

import java.util.List;

public class QuestionAdapter extends ArrayAdapter<QuizEntry> {
	private int layoutResourceId;
	private Context context;
	private List<QuizEntry> items;

	/**
	 * textViewResourceId is the row layout that getView inflates, and context must be an Activity
	 * because getView casts it to get its layout inflater.
	 */
	public QuestionAdapter(Context context, int textViewResourceId, List<QuizEntry> items) {
		super(context, textViewResourceId, items);

		layoutResourceId = textViewResourceId;
		this.context = context;
		this.items = items;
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
			holder.imgIcon = (ImageView) view.findViewById(R.id.question_thumbnail);
			holder.txtQ = (TextView) view.findViewById(R.id.question_question);
			holder.txtA = (TextView) view.findViewById(R.id.question_answer);

			view.setTag(holder);

		} else {
			holder = (QuestionHolder) view.getTag();
		}

		// position indexes the same list passed to the constructor, which must still hold an entry
		// at that index.
		QuizEntry quizEntry = items.get(position);
		holder.txtQ.setText("Q: " + quizEntry.getQuestion());
		holder.txtA.setText("A: " + quizEntry.getAnswer());
		holder.imgIcon.setImageBitmap(quizEntry.getThumbnail());

		return view;
	}

	private class QuestionHolder {
		ImageView imgIcon;
		TextView txtQ;
		TextView txtA;
	}
}
