package edu.ralnora.quizcreator;

import android.os.Bundle;

import edu.ralnora.quizcreator.data.QuizManager;
import edu.ralnora.quizcreator.operations.LoadOperation;

/**
 * The launcher. Loads the saved quizzes and, on the first start only, unpacks the bundled quizzes
 * from res/raw; LoadOperation opens MainActivity when done.
 */
public class LoadScreen extends CustomActivity {

	/**
	 * The running step of the load chain; it outlives recreation of this activity.
	 */
	public static LoadOperation loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_screen);
		if (loader == null) {
			// (progress title, raw file name) pairs, given only while there is no save directory yet
			String[] bundledQuizzes = QuizManager.getSaveDirectory().exists() ? new String[0]
					: new String[] { "Unpacking World capitals", "world_capitals.zip" };
			loader = new LoadOperation("Loading quizzes", null);
			loader.setProgressContainer(this, addProgressBar());
			loader.execute(bundledQuizzes);
		} else {
			loader.setProgressContainer(this, addProgressBar());
		}
	}
}
