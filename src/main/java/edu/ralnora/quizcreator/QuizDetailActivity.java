package edu.ralnora.quizcreator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizManager;
import edu.ralnora.quizcreator.operations.CheckOperation;
import edu.ralnora.quizcreator.operations.ProgressOperation;

import java.io.File;
import java.util.Hashtable;

/**
 * Shows one quiz. Running upload or check operations live in a static map keyed by quiz ID, so
 * they outlive recreation of this activity and stay with their quiz when the list shifts.
 */
public class QuizDetailActivity extends CustomActivity {
	
	/**
	 * An entry here means an operation is running for the quiz with that ID. It disables delete,
	 * edit, play and share.
	 */
	private static Hashtable<Integer, ProgressOperation> uploaders = new Hashtable<Integer, ProgressOperation>();
	
	/**
	 * Null cancels and removes this quiz's operation. Non-null stores it, replacing any earlier
	 * entry without cancelling it, and points its progress display at this activity.
	 */
	public void setOperation(ProgressOperation loader) {
		if (loader == null) {
			ProgressOperation current = uploaders.remove(quiz.getID());
			if (current != null) {
				current.cancel(true);
			}
			Log.d("test", "REMOVE " + progressContainer);
		} else {
			uploaders.put(quiz.getID(), loader);
			loader.setProgressContainer(this, progressContainer);
			Log.d("test", "ADD " + progressContainer);
		}
	}
	
	private Quiz quiz;
	private int numberOfQuestions;

	private MenuItem shareOption;
	private MenuItem deleteOption;
	private MenuItem editOption;
	private MenuItem playOption;
    private LinearLayout progressContainer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_detail);
		quiz = QuizManager.getInstance().getCurrentQuiz();
	    // It needs to be set here as well, so the progress bar is
	    // assigned to the correct activity if the activity is recreated
	    progressContainer = addProgressBar();
	    //If there is no progress being done here
	    if (!uploaders.containsKey(quiz.getID())) {
	        progressContainer.setVisibility(View.GONE);
	    } else {
	    	//If we are currently working with this component (progress bar), we once more set this operation
	    	this.setOperation(uploaders.get(quiz.getID()));
	    }
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		//Sets correct text to the TextViews
		((TextView)findViewById(R.id.title)).setText(quiz.getTitle());
		((TextView)findViewById(R.id.description)).setText(quiz.getDescription());
		
		//Sets the number of questions and makes the button correctly enabled/disabled linked to if there are any questions or not
		numberOfQuestions = quiz.getQuestions().size();
		((TextView)findViewById(R.id.questions)).setText(String.valueOf(numberOfQuestions));
		updateShareIDVisibility();
		updateActionButtons();
	}
	
	//Whether the current quiz has been given a share ID
	private boolean hasShareID() {
		// Null-safe when no quiz is current. An empty share ID counts as not uploaded.
		return QuizManager.getInstance().getCurrentQuiz() != null &&
				QuizManager.getInstance().getCurrentQuiz().getShareID().length() != 0;
	}
	
	public void updateActionButtons() {
		
		boolean hasProgress = uploaders.containsKey(quiz.getID());
		
		// Menu items stay null until onCreateOptionsMenu runs, and onStart can call this first.
		if (deleteOption != null) {
			deleteOption.setEnabled(!hasProgress);
			if (deleteOption.isEnabled())
				deleteOption.setIcon(R.drawable.ic_action_delete);
			else
				deleteOption.setIcon(R.drawable.ic_action_delete_disabled);
		}
		
		if (shareOption != null) {
			// Sharing and playing need at least one question and no running operation.
			shareOption.setEnabled(numberOfQuestions > 0 && !hasProgress);
			if (shareOption.isEnabled()) {
				// Without a share ID the action uploads, so it shows the upload icon instead of
				// the share icon.
				if (!hasShareID())
					shareOption.setIcon(R.drawable.ic_action_upload);
				else
					shareOption.setIcon(R.drawable.ic_action_share);
			}
			else {
				if (!hasShareID())
					shareOption.setIcon(R.drawable.ic_action_upload_disabled);
				else
					shareOption.setIcon(R.drawable.ic_action_share_disabled);
			}
		}
		
		if (editOption != null) {
			editOption.setEnabled(!hasProgress);
		
			if (editOption.isEnabled())
				editOption.setIcon(R.drawable.ic_action_edit);
			else
				editOption.setIcon(R.drawable.ic_action_edit_disabled);
		}
		
		if (playOption != null) {
			playOption.setEnabled(numberOfQuestions > 0 && !hasProgress);
			if (playOption.isEnabled()) 
				playOption.setIcon(R.drawable.ic_action_play);
			else
				playOption.setIcon(R.drawable.ic_action_play_disabled);
		}
	}
	
	public void updateShareIDVisibility() {
		String shareID = quiz.getShareID();

		//Make visible the SHAREIDs component
		if (!shareID.equals("")) {
			findViewById(R.id.share_id_h).setVisibility(View.VISIBLE);
			findViewById(R.id.share_id).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.share_id)).setText(shareID);
		//We have no shareID, and thus it become invisible
		}else{
			findViewById(R.id.share_id_h).setVisibility(View.GONE);
			findViewById(R.id.share_id).setVisibility(View.GONE);

		}
		
		updateActionButtons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_quiz_detail, menu);
		deleteOption = menu.findItem(R.id.quiz_detail_delete);
		shareOption = menu.findItem(R.id.quiz_detail_share);		
		editOption = menu.findItem(R.id.quiz_detail_edit);
		playOption = menu.findItem(R.id.quiz_detail_play);
        // Repeated here because the call from onStart may have run before the items existed.
        updateActionButtons();
        updateShareIDVisibility();
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			//The back button which takes you to the MainActivity
			case android.R.id.home:
	            Intent intent = new Intent(this, MainActivity.class);
	            // CLEAR_TOP returns to the existing MainActivity instead of stacking a new one.
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            this.startActivity(intent);
	            break;
	           
			//The delete option
			case R.id.quiz_detail_delete:
				//Builds the dialog window
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage("Delete \"" + quiz.toString() + "\"?")
		        		.setTitle("Confirm delete");
		        //Addes the Yes button
		        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	QuizManager.getInstance().removeQuiz(QuizManager.getInstance().getQuizzes().indexOf(quiz));
		            	QuizDetailActivity.this.finish();
		            }
		        });
		        //Adds the No button
		        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                // User cancelled the dialog, nothing to do!
		            }
		        });
		        //Creates and shows the AlertDialog
		        AlertDialog dialog = builder.create();
		        dialog.show();
		        break;
			case R.id.quiz_detail_share:
				// With a share ID, the ID is sent as plain text. Otherwise a check operation runs
				// first.
				if (hasShareID()) {
					//Open the share menu
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, quiz.getTitle());
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, quiz.getShareID());
					startActivity(Intent.createChooser(sharingIntent, "Share via"));
				}
				else {
					//Start a check operation for this quiz
					CheckOperation operation = new CheckOperation(quiz, "Check progress");
					// Registered before execute, so the progress container is attached before any
					// progress arrives.
					this.setOperation(operation);
					operation.execute();
				}
				// Refreshed at once so the actions are disabled while the operation runs.
				updateActionButtons();
	            break;
	            
	        case R.id.quiz_detail_edit:
	        	//Starts an EditQuizActivity
	        	QuizManager.getInstance().getCurrentQuiz().loadThumbnailImages();
	        	Intent gotoEdit = new Intent(QuizDetailActivity.this, EditQuizActivity.class);
	        	this.startActivity(gotoEdit);
	            break;
	            
	        case R.id.quiz_detail_play:
	        	// The session is set up before asking for the first index. Its image is loaded
	        	// before QuestionViewActivity reads it.
	        	QuizManager.getInstance().quizSessionSetup();
				int firstIndex = QuizManager.getInstance().getNextQuestionIndex();
				QuizManager.getInstance().setCurrentQuestionIndex(firstIndex);
				QuizManager.getInstance().getCurrentQuiz().loadQuestionImage(firstIndex);
				Intent gotoGame = new Intent(QuizDetailActivity.this, QuestionViewActivity.class);
	        	this.startActivity(gotoGame);
	        	break;
	        	
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	
	public void deleteZipFile() {
    	// The archive is named after the quiz ID, e.g. ID 7 gives "7.zip" in the save directory.
    	// The delete result is ignored.
    	File file = new File(QuizManager.getSaveDirectory(), quiz.getID() + ".zip");
    	file.delete();
	}


}
