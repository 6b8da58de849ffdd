package edu.ralnora.quizcreator;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import edu.ralnora.quizcreator.operations.DownloadOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads shared quizzes by their code. Running downloads live in a static list, so they
 * outlive recreation of this activity; each removes itself when done.
 */
public class DownloadActivity extends CustomActivity {

	public static List<DownloadOperation> downloaders = new ArrayList<DownloadOperation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		// Running downloads get their progress views in this new screen
		for (DownloadOperation downloader : downloaders) {
			downloader.setProgressContainer(this, addProgressBar());
		}

		findViewById(R.id.download_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = ((EditText) findViewById(R.id.download_code)).getText().toString().trim();
				DownloadOperation downloader = new DownloadOperation(code);
				downloaders.add(downloader);
				downloader.setProgressContainer(DownloadActivity.this, addProgressBar());
				downloader.execute(code);
			}
		});
	}
}
