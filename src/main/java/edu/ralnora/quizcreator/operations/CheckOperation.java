/*
 * Checks whether a quiz is already shared before it is uploaded. In the background it zips the
 * quiz directory into <id>.zip in the save directory and posts the quiz hash, and the reply picks
 * the next step. A "Quiz not found" error leads to a confirmation dialog whose Yes button starts
 * an UploadOperation for the same quiz. A seven-character reply is stored as the share code, and
 * any other reply is shown as an error toast.
 */
package edu.ralnora.quizcreator.operations;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizManager;
import edu.ralnora.quizcreator.utility.HTTPUtility;
import edu.ralnora.quizcreator.utility.ZipUtility;

import java.io.File;
import java.io.IOException;

public class CheckOperation extends QuizDetailProgressOperation {
	protected final Quiz quizToUpload;

	public CheckOperation(Quiz quizToUpload, String progressTitle) {
		super(progressTitle, false);
		this.quizToUpload = quizToUpload; 
	}

	@Override
	protected String doInBackground(String... params) {
		String checkResult;

		try {
			int quizID = quizToUpload.getID();
			File fileToZip = new File(QuizManager.getSaveDirectory() + "/" + quizID);
			File zipFile = new File(QuizManager.getSaveDirectory(), quizID + ".zip");
			Log.d("test", fileToZip.getAbsolutePath() + "      " + zipFile.getAbsolutePath());
			ZipUtility.zipDirectory(fileToZip, zipFile, this);
			Log.d("test", "Check quiz ID: " + quizID);
			// After the URL, the entries form one triple: the kind "DATA", the field name "Hash"
			// and the hash value.
			String[] postParameters = { 
					HTTPUtility.getServerAddress() + "quiz.php", 
					"DATA",
					"Hash",
					String.valueOf(quizToUpload.hashCode()) 
			};
			Log.d("test", "Hash: " + postParameters[2]); 
			checkResult = HTTPUtility.performPost(postParameters);
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException from zipping or posting becomes "FAIL", which onPostExecute passes
			// through getErrorMessage like any server reply.
			checkResult = "FAIL";
		}

		return checkResult;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d("test", "HTTP ANSWER1: " + result + "_" + creator.getBaseContext());
		String errorMessage = HTTPUtility.getErrorMessage(result);

		if (errorMessage.equals("Quiz not found")) {			
			// Without window focus the dialog is skipped and the check counts as cancelled, so the
			// parent class also asks the activity to delete the zip.
			if (creator.hasWindowFocus()) {				
				int quizID = quizToUpload.getID();
				File zipFile = new File(QuizManager.getSaveDirectory(), quizID + ".zip");
				AlertDialog.Builder builder = new AlertDialog.Builder(creator);
				// The size uses integer division by 1024 and then by 102, then float division by
				// 10.0f; for example 2,097,152 bytes gives 2048, then 20, then 2.0.
				builder.setMessage("Upload \"" + quizToUpload.toString() + "\" (" + zipFile.length() / 1024 / 102 / 10.0f + " MB)?").setTitle("Confirm upload");

				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						Log.d("test", "Upload action");
						Toast.makeText(creator.getBaseContext(), "Uploading...", Toast.LENGTH_SHORT).show();						
						UploadOperation uploadOperation = new UploadOperation(quizToUpload, "Upload progress");
						creator.setOperation(uploadOperation);						
						uploadOperation.execute();			
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onCancelled();
						Log.d("test", "A");						
					}
				});
				AlertDialog dialog = builder.create(); 
				// show() does not block, so super.onPostExecute below clears the activity's
				// operation before the user answers; the Yes handler installs the upload operation
				// afterwards.
				dialog.show();
				Log.d("test", "C");				
			} else {
				onCancelled();		
				Log.d("test", "B");				
			}
		} else if (result.length() == 7) {
			Log.d("test", "Was given id: " + result);
			Toast.makeText(creator.getBaseContext(), "Code: " + result, Toast.LENGTH_LONG).show();	
			quizToUpload.setShareID(result);
			creator.updateShareIDVisibility();
		} else {
			Log.d("test", "Returned error");
			Toast.makeText(creator.getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();	
		}
		super.onPostExecute(result);
	}
}
