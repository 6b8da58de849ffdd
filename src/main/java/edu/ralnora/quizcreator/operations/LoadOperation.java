/*
 * Loads the bundled quizzes one at a time during start-up and then opens MainActivity. Before
 * running, each instance copies one raw resource to a file named "zip" in the save directory. In
 * the background it unzips that file and deletes it. When it finishes, it starts a new
 * LoadOperation for the next pair in its parameters and reuses the same progress container.
 */
package edu.ralnora.quizcreator.operations;

import android.content.Intent;
import android.util.Log;

import edu.ralnora.quizcreator.LoadScreen;
import edu.ralnora.quizcreator.MainActivity;
import edu.ralnora.quizcreator.data.QuizManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LoadOperation extends ProgressOperation {
	private final String toLoad;
	/**
	 * The remaining parameters, read as pairs of progress title and resource name, for example
	 * ["B", "b.zip", "C", "c.zip"].
	 */
	private String[] leftToBeLoaded;

	public LoadOperation(String progressTitle, String toLoad) {
		super(progressTitle, false);
		this.toLoad = toLoad;
	}

	@Override
	protected String doInBackground(String... params) {
		// Called before the null check so the manager is set up even when this step has nothing to
		// unpack.
		QuizManager.getInstance();	// Make sure the QuizManager is initialised
		if (toLoad != null) {
			Log.d("test", "UNZIPS: " + toLoad);
			File zipFile = new File(QuizManager.getSaveDirectory(), "zip");
			QuizManager.getInstance().unzip(zipFile, this);			
			new File(QuizManager.getSaveDirectory(), "zip").delete();			
		}
		leftToBeLoaded = params;
		return "DONE";
	}

	@Override
	protected void onPreExecute() {
		if (toLoad != null) {
			// The copy runs on the UI thread before doInBackground, and the progress row is shown
			// only when there is a quiz to load.
			unpackPreCreatedQuiz(toLoad);
			super.onPreExecute();
		}
	}

	@Override
	protected void onPostExecute(String result) {			
		super.onPostExecute(result);
		if (leftToBeLoaded != null && leftToBeLoaded.length != 0) {
			// For ["B", "b.zip", "C", "c.zip"] the next operation gets the title "B", loads
			// "b.zip" and receives ["C", "c.zip"]; the last step receives an empty array and so
			// opens MainActivity.
			String[] nextLeftToBeLoaded = new String[leftToBeLoaded.length - 2];			
			for (int i = 0; i < leftToBeLoaded.length - 2; i++) {
				nextLeftToBeLoaded[i] = leftToBeLoaded[i + 2];
			}
			LoadScreen.loader = new LoadOperation(leftToBeLoaded[0], leftToBeLoaded[1]);
			
			LoadScreen.loader.setProgressContainer(creatorActivity, container);
			LoadScreen.loader.execute(nextLeftToBeLoaded);		
			Log.d("test", "NEXT STEP: " + nextLeftToBeLoaded.length);
		} else {					
			Intent gotoMain= new Intent(creatorActivity, MainActivity.class);
			// CLEAR_TOP together with finish() removes the load screen from the back stack.
			gotoMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			creatorActivity.startActivity(gotoMain);
			creatorActivity.finish();
			LoadScreen.loader = null;
		}
	}

	private void unpackPreCreatedQuiz(String toLoad) {
		Log.d("test", "UNPACKS: " + this.toLoad);
		try {  
			// Reads the resource through the class loader at res/raw/<name>; an IOException while
			// copying is only logged.
			InputStream is = getClass().getClassLoader().getResourceAsStream("res/raw/" + toLoad);
			File quizZipFile = new File(QuizManager.getSaveDirectory(), "zip");
			OutputStream os = new FileOutputStream(quizZipFile);
			try {
				byte bytes[] = new byte[1024];
				int count;
				while ((count = is.read(bytes)) != -1) {
					os.write(bytes, 0, count);
				}
				os.flush();
			} finally {
				is.close();
				os.close();
			}

			Log.d("test", "New file created!");
		} 
		catch(IOException e){
			Log.d("test", "PROBLEM WITH PRE-CREATED QUIZZES");
			e.printStackTrace();
		}
	}
}
