package edu.ralnora.quizcreator.data;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A question with its answer, an optional image and thumbnail, and wrong answers. Entries are
 * ordered by ID.
 */
public class QuizEntry implements Comparable<QuizEntry> {

	private String question;
	private Bitmap image;
	/**
	 * Length in pixels of the thumbnail's longer side.
	 */
	private final int THUMBNAILDIM = 100;
	private Bitmap thumbnail;
	private String answer;
	private ArrayList<String> wrongAnswers;

	private int id;

	public QuizEntry() {
		question = "";
		image = null;
		thumbnail = null;
		answer = "";
		wrongAnswers = new ArrayList<String>();
		
		id = QuizManager.getInstance().getNextQuestionID();
	}
	
	public QuizEntry(int id) {
		question = "";
		image = null;
		thumbnail = null;
		answer = "";
		wrongAnswers = new ArrayList<String>();
		
		this.id = id;
	}

	public int getID() {
		return id;
	}
	public int compareTo(QuizEntry otherQuizEntry) {
		return getID() - otherQuizEntry.getID();
	}
	/**
	 * Returns the question for the current entry.
	 * 
	 * @return The question as a string.
	 */
	public String getQuestion() {
		return question;
	}

	/**
	 * Sets the question for the current entry.
	 * 
	 * @param question
	 *            A string containing the question text.
	 */
	public void setQuestion(String question) {
		this.question = question;
	}

	/**
	 * Returns the image that corresponds to the current entry.
	 * 
	 * @return The image as a bitmap.
	 */
	public Bitmap getImage() {
		return image;
	}

	/**
	 * Sets the image for the current entry.
	 * 
	 * @param image
	 *            A bitmap containing the corresponding image.
	 */
	public void setImage(Bitmap image, boolean createThumbnail) {
		// Passing the current image is a no-op. Replacing it recycles the old bitmap, so callers
		// must not keep using it.
		if (this.image != image) {
			if (this.image != null) {
				this.image.recycle();
			}
			
			this.image = image;

			Log.d("test", "Set image = " + image + " for ID = " + getID());
			
			if(createThumbnail)
			{
				Bitmap resizedImage;
			
				if(image.getWidth() > image.getHeight()) {
					// Keeps the aspect ratio. For example, 400x300 gives 100x75 and 300x400 gives
					// 75x100. Square images take the else branch and give 100x100.
					resizedImage = Bitmap.createScaledBitmap(image, THUMBNAILDIM, (int) ((float) (THUMBNAILDIM*image.getHeight())/image.getWidth()), true);
				} else {
					resizedImage = Bitmap.createScaledBitmap(image, (int) ((float) (THUMBNAILDIM*image.getWidth())/image.getHeight()), THUMBNAILDIM, true);
				}
	
				setThumbnail(resizedImage);
			}
		}
	}

	public void setThumbnail(Bitmap thumbnail) {
		// Same rule as setImage: the replaced thumbnail is recycled.
		if (this.thumbnail != thumbnail) {
			if (this.thumbnail != null) {
				this.thumbnail.recycle();
			}
			
			this.thumbnail = thumbnail;
		}
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}
	
	/**
	 * Returns the answer that corresponds to the current question entry.
	 * 
	 * @return The answer as a string.
	 */
	public String getAnswer() {
		return answer;
	}

	/**
	 * Adds a possible answer to the current question entry.
	 * 
	 * @param wrongAnswer
	 *            The answer as a string.
	 */
	public void addWrongAnswer(String wrongAnswer) {
		// Null and empty strings are dropped, so blank lines in a stored text file produce no
		// wrong answers.
		if(wrongAnswer != null && wrongAnswer.length() > 0) {
			wrongAnswers.add(wrongAnswer);
		}
	}

	/**
	 * Removes an entry from the list of wrong answers for the current question.
	 * 
	 * @param index
	 *            The entry that will be removed.
	 * @return The removed wrong answer.
	 */
	public String removeWrongAnswer(int index) {
		return wrongAnswers.remove(index);
	}

	public void clearWrongAnswers() {
		wrongAnswers.clear();
	}
	
	/**
	 * Returns the wrong answers for the current question.
	 * 
	 * @return A list containing strings of wrong answers.
	 */
	public List<String> getWrongAnswers() {
		return Collections.unmodifiableList(wrongAnswers);
	}

	/**
	 * Sets the correct answer for the current question entry.
	 * 
	 * @param answer
	 *            A string containing the answer.
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}

}
