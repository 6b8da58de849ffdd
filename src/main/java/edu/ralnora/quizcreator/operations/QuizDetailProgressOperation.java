/*
 * Links an operation to a QuizDetailActivity. Binding a container refreshes the activity's action
 * buttons, and finishing or cancelling detaches the operation from the activity; cancelling also
 * asks the activity to delete its zip file.
 */
package edu.ralnora.quizcreator.operations;

import android.app.Activity;
import android.widget.LinearLayout;

import edu.ralnora.quizcreator.QuizDetailActivity;

public abstract class QuizDetailProgressOperation extends ProgressOperation {
	protected QuizDetailActivity creator;

	public QuizDetailProgressOperation(String progressTitle, boolean abortable) {
		super(progressTitle, abortable);
	}

	@Override
	public void setProgressContainer(Activity creator, LinearLayout container) {		
		super.setProgressContainer(creator, container);
		// The cast requires the bound activity to be a QuizDetailActivity.
		this.creator = (QuizDetailActivity) creator;
		this.creator.updateActionButtons();
	}

	@Override
	protected void onCancelled() {		
		super.onCancelled();
		creator.setOperation(null);
		creator.deleteZipFile();
	}

	@Override
	protected void onPostExecute(String result) {
		creator.setOperation(null);
		creator.updateActionButtons();
		super.onPostExecute(result);
	}

}
