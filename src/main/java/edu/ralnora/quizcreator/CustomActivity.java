package edu.ralnora.quizcreator;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import edu.ralnora.quizcreator.data.QuizManager;

/**
 * Base of every screen. Hands QuizManager its context before anything reads the save directory,
 * also when Android restores a screen on its own, and goes back on home.
 */
public class CustomActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		QuizManager.setContext(getApplicationContext());
		super.onCreate(savedInstanceState);
	}

	/**
	 * Adds a fresh child to the container from the layout and inflates the progress view into it.
	 * Every call adds another child.
	 */
	protected LinearLayout addProgressBar() {
		//We have an empty one defined in the xml file
        LinearLayout container = (LinearLayout)findViewById(R.id.progress_bar_container);
        //We add a new part of the window, which is a linearLayout
        LinearLayout child = new LinearLayout(this);
        container.addView(child);
        //Inflates this linearLayout with the R.layout.progress_shower layout we defined
        //basically sets this containers as the thing which shows the progress from quiz download/upload
        getLayoutInflater().inflate(R.layout.progress_shower, child);
        return child;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
