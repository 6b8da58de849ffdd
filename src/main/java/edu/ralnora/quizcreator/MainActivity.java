package edu.ralnora.quizcreator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizManager;

/**
 * Lists every quiz held by QuizManager. A quiz's position in the list is the index stored as the
 * current quiz when it is tapped.
 */
public class MainActivity extends CustomActivity {
	
	//Used when we haven't selected a currently viewed quiz
	public static final int NO_QUIZ = -2;
	
	private BroadcastReceiver downloadListener;
    
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);
	}

	@Override
	protected void onStart(){
		super.onStart();
    	// The list is rebuilt on every start, so quizzes added, edited or removed in other screens
    	// show up on return.
    	recreateListAdapter();
		Quiz currentQuiz = QuizManager.getInstance().getCurrentQuiz();
		// Free up unused images:
		if (currentQuiz != null) {
			currentQuiz.releaseImages();
			// Reset to NO_QUIZ after releasing its images, so a quiz is selected only while one of
			// its screens is open.
			QuizManager.getInstance().setCurrentQuizIndex(MainActivity.NO_QUIZ);
		}
		//Refreshes the list when a download has finished
		downloadListener = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				recreateListAdapter();
			}
		};
		// A new receiver is made on each start and unregistered in onStop. Keep this pairing
		// balanced, or unregisterReceiver gets a stale or missing receiver.
		registerReceiver(downloadListener, new IntentFilter("DOWNLOAD_FINISHED"));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(downloadListener);
	}

	private void recreateListAdapter() {
		//Links to the layout list and adapts it to the current contents of the QuizManager list
		ListView listView = (ListView) findViewById(R.id.quiz_list);
		// The adapter wraps the quiz list as returned, so list position equals the quiz index.
		ArrayAdapter<Quiz> listFiller = new ArrayAdapter<Quiz>(this, android.R.layout.simple_list_item_1, QuizManager.getInstance().getQuizzes());
		listView.setAdapter(listFiller);
		
		//Callback for each item we click in the list
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            Intent intent = new Intent(view.getContext(), QuizDetailActivity.class);
		            // The index must be set before starting the activity, because
		            // QuizDetailActivity reads it in onCreate.
		            QuizManager.getInstance().setCurrentQuizIndex(position);
		            startActivity(intent);
		        }
		};
		//We add this action to each of the items in the list
		listView.setOnItemClickListener(listener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Handle item selection
	    switch (item.getItemId()) 
	    {
	    	//when you create a new quiz from the main menu
	        case R.id.main_add_new:
	        	//Starts an EditQuizActivity
	        	Intent intent = new Intent(MainActivity.this, EditQuizActivity.class);
	        	//-1 marks that a new quiz is being created
	        	QuizManager.getInstance().setCurrentQuizIndex(-1);
	        	this.startActivity(intent);
	            return true;
	            
	        case R.id.main_add_shared:
	        	//Switch to the download activity
				Intent gotoDownload = new Intent(this, DownloadActivity.class);
				startActivity(gotoDownload);
				return true;
	            
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

}
