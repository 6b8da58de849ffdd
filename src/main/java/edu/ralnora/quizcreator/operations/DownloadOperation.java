/*
 * Downloads a shared quiz by its code into a temporary zip, updating the progress bar as bytes
 * arrive. The quiz is then unzipped into the QuizManager and a "DOWNLOAD_FINISHED" broadcast is
 * sent. The user can abort the download. Whether it finishes or is cancelled, cleanup removes its
 * progress row, drops it from DownloadActivity.downloaders and deletes the zip.
 */
package edu.ralnora.quizcreator.operations;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import edu.ralnora.quizcreator.DownloadActivity;
import edu.ralnora.quizcreator.R;
import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizManager;
import edu.ralnora.quizcreator.utility.HTTPUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadOperation extends ProgressOperation {
	private String downloadingCode;
	private final long downloadingID; 
	private static int DOWNLOAD_ID = 0;

	public DownloadOperation(String progressTitle) {
		super(progressTitle, true);
		// Each instance takes the next value of the static counter, so every instance gets its own
		// <n>.zip and downloads running side by side do not write to the same file.
		downloadingID = DOWNLOAD_ID++;
	}

	public String getCode() {
		return downloadingCode;
	}

	@Override
	protected String doInBackground(String... code) {				
		// A FileNotFoundException is caught below without changing this value, so it becomes the
		// result.
		String doBackgroundResult = "ERROR: Quiz not found";

		try {
			downloadingCode = code[0];
			URL url = new URL(HTTPUtility.getServerAddress() + "downloadQuiz.php?quiz=" + downloadingCode);
			URLConnection connection = url.openConnection();
			connection.connect();
			// URLConnection returns -1 when the server sends no content length.
			long totalDownloadSize = connection.getContentLength();
			long downloadedSize = 0;
			File zipFile = new File(QuizManager.getSaveDirectory(), downloadingID + ".zip");
			InputStream input     = new BufferedInputStream(connection.getInputStream());
			OutputStream output    = new FileOutputStream(zipFile);

			try {
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					downloadedSize += count;
					// Percentage of bytes read so far: for example, 512 of 2048 bytes gives 0.25 *
					// 100 = 25.
					publishProgress((int)(( (float) downloadedSize / totalDownloadSize ) * 100));
					output.write(data, 0, count);
				}		

				output.flush();
			} finally {
				// Both streams are closed even when a read or write fails partway through the
				// transfer.
				output.close();
				input.close();
			}
			doBackgroundResult = "SUCCESS";			
		} catch(FileNotFoundException e) {			
		} catch (Exception e) {
			Log.d("test", "DOWNLOAD ERROR");
			e.printStackTrace();
			// Any failure other than a missing file is reported as a connection error.
			doBackgroundResult = "ERROR: Connection error";
		} 

		return doBackgroundResult;
	}

	private class ToastRunnable implements Runnable {
		String mText;
		Context context;

		public ToastRunnable(String text, Context context) {
			mText = text;
			this.context = context;
		}

		@Override
		public void run(){
			Toast.makeText(context, mText, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Toast.makeText(creatorActivity, "Starting download...", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPostExecute(String result) {
		String errorMessage = HTTPUtility.getErrorMessage(result);
		Log.d("test", "DOWNLOAD RESULT: " + result);

		if (result.equals("SUCCESS")) {
			// Same downloadingID-based name as in doInBackground, so this opens the file just
			// written.
			File zipFile = new File(QuizManager.getSaveDirectory(), downloadingID + ".zip");
			Quiz newQuiz = QuizManager.getInstance().unzip(zipFile);
			if (newQuiz != null) {	
				// A Handler created here is bound to the current thread's looper, so the toast is
				// shown after this method returns.
				new Handler().post(new ToastRunnable("Downloaded " + progressTitle, creatorActivity)); 
				Intent broadcast = new Intent();
				broadcast.setAction("DOWNLOAD_FINISHED");
				creatorActivity.sendBroadcast(broadcast);
				Log.d("test", "BROADCAST");
				newQuiz.setShareID(downloadingCode);
			} else {
				Log.d("test", "FAIL");
				new Handler().post(new ToastRunnable("Connection error!", creatorActivity));
			}
		} else {
			Toast.makeText(creatorActivity, errorMessage, Toast.LENGTH_SHORT).show();
		}
		// cleanup runs for every result, so a failed download also loses its progress row and zip
		// file.
		cleanup();
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();		
		cleanup();
	} 

	private void cleanup() {
		LinearLayout bigContainer = (LinearLayout)creatorActivity.findViewById(R.id.progress_bar_container);		
		// The row is removed from its parent, not just hidden, so the list of active downloads
		// gets shorter.
		bigContainer.removeView(container);	
		DownloadActivity.downloaders.remove(this);
		File zipFile = new File(QuizManager.getSaveDirectory(), downloadingID + ".zip");
		zipFile.delete();
	}
}
