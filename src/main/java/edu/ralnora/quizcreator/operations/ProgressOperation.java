/*
 * Base for background tasks that show their progress in a UI row holding a title, a progress bar
 * and an optional abort button. setProgressContainer binds the task to an activity and to that
 * row. It must be called before execute, because the progress, cancel and finish callbacks all use
 * the container. The row is shown before the work starts and hidden when the task ends or is
 * cancelled.
 */
package edu.ralnora.quizcreator.operations;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import edu.ralnora.quizcreator.R;

/**
 * Takes String parameters, publishes Integer progress and returns a String result.
 */
public abstract class ProgressOperation extends AsyncTask<String, Integer, String> {
	protected final String progressTitle;
	protected LinearLayout container;
	protected Activity creatorActivity;
	/**
	 * Last progress value, kept so that a container bound later starts its bar at that value.
	 */
	private int progress = 0;
	private final boolean abortable;

	public String getProgressTitle() {
		return progressTitle;
	}

	public ProgressOperation(String progressTitle, boolean abortable) {
		this.progressTitle = progressTitle;
		this.abortable = abortable;		
	}

	public void setProgressContainer(Activity creator, LinearLayout container) {
		this.container = container;
		this.creatorActivity = creator;
		TextView progressTitleView = (TextView) container.findViewById(R.id.progress_title);
		progressTitleView.setText(progressTitle);
		ProgressBar progressBar = (ProgressBar) container.findViewById(R.id.progress_bar);
		progressBar.setProgress(progress);
		ImageButton abort = (ImageButton) container.findViewById(R.id.progress_abort);
		if (abortable) {
			abort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancel(true) interrupts the background thread, and onCancelled then runs
					// instead of onPostExecute.
					ProgressOperation.this.cancel(true);
				}});
			abort.setVisibility(View.VISIBLE);
		} else {
			abort.setVisibility(View.GONE);
		}
	}

	protected void setProgressVisible(boolean visible) {		
		if (container != null) {
			if (visible) {
				container.setVisibility(View.VISIBLE);
			} else {
				container.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		this.progress = progress[0];
		ProgressBar bar = (ProgressBar) container.findViewById(R.id.progress_bar);
		bar.setProgress(this.progress);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		container.setVisibility(View.GONE);
		Log.d("test", "CANCEL");
	}

	/**
	 * Public wrapper so that code outside the task, such as a helper given this operation, can
	 * report progress; publishProgress itself is protected.
	 */
	public void setProgress(int progress) {
		publishProgress(progress);	
	}

	@Override
	protected void onPreExecute() {
		setProgressVisible(true);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		setProgressVisible(false);
		super.onPostExecute(result);
	}
}
