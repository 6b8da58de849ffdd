/*
 * Uploads a quiz's hash, title, description and zipped files to the server, and the user can abort
 * it. A seven-character reply is stored as the quiz's share code, and any other reply is shown as
 * an error. Whether it finishes or is cancelled, cleanup refreshes the share code display and
 * deletes the zip.
 */
package edu.ralnora.quizcreator.operations;

import android.util.Log;
import android.widget.Toast;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizManager;
import edu.ralnora.quizcreator.utility.HTTPUtility;

public class UploadOperation extends QuizDetailProgressOperation {
	protected final Quiz quizToUpload;

	public UploadOperation(Quiz quizToUpload, String progressTitle) {
		super(progressTitle, true);
		this.quizToUpload = quizToUpload; 
	}

	@Override
	protected String doInBackground(String... params) {
		// After the URL, entries come in triples of kind, field name and value; the "FILE" entry
		// gives a local path to the <id>.zip written by the check step.
		String[] postParameters = {
				HTTPUtility.getServerAddress() + "quiz.php",
				"DATA",
				"Hash",
				String.valueOf(quizToUpload.hashCode()),
				"DATA",
				"Title",
				quizToUpload.getTitle(),
				"DATA",
				"Description",
				quizToUpload.getDescription(),
				"FILE",
				"quiz",
				QuizManager.getSaveDirectory().getAbsolutePath() + "/" + quizToUpload.getID() + ".zip"
		};       

		Log.d("test", "File to upload: " + postParameters[6]);
		return HTTPUtility.performPost(this, postParameters);
	}

	@Override
	protected void onPostExecute(String result) {		
		String errorMessage = HTTPUtility.getErrorMessage(result);

		// Uses the same seven-character rule as the check step to tell a share code from an error.
		if (result.length() != 7) {
			Log.d("test", "Upload error!");
			Toast.makeText(creator.getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();
		} else {
			Log.d("test", "Was given id2: " + result);
			Toast.makeText(creator.getBaseContext(), "Code: " + result, Toast.LENGTH_LONG).show();
			quizToUpload.setShareID(result);
		}
		Log.d("test", "HTTP ANSWER2: " + result);
		cleanup();
		super.onPostExecute(result);				
	}

	private void cleanup() {
		creator.updateShareIDVisibility();
		creator.deleteZipFile();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// creator is set only by setProgressContainer, so the container must be bound before
		// execute.
		Toast.makeText(creator.getBaseContext(), "Uploading...", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCancelled() {		
		super.onCancelled();
		cleanup();
	}
}
