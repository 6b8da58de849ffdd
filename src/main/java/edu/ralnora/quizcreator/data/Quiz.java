/*
 * Holds one quiz's text fields and its entries, and mirrors them into a folder named after the
 * quiz ID under QuizManager's save directory. Text fields go to an info file through save, which
 * setShareID calls, so every text setter writes to disk and clears the share ID. Each entry lives
 * in a subfolder named after its own ID; saveQuestion writes that subfolder and deleteQuestion
 * removes it. Images are read from those subfolders on demand, and the release methods free their
 * bitmaps. getAnswers builds shuffled multiple-choice options for one entry.
 */
package edu.ralnora.quizcreator.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Quiz implements Comparable<Quiz> {
	private String title;
	private String question;
	private String description;
	
	/**
	 * Empty when no share ID is known; any text edit or saved entry change resets it to empty.
	 */
	private String shareID;

	private int id;
	/**
	 * Kept in ascending ID order by addEntry, so positional indexes follow entry IDs, not
	 * insertion order.
	 */
	private ArrayList<QuizEntry> entries;

	public Quiz() {
		title = "";
		question = "";
		description = "";
		shareID = "";
		
		entries = new ArrayList<QuizEntry>();

		// Reserves a new quiz ID; the manager advances its counter and writes it to disk, so a
		// restart does not hand out the same ID again.
		id = QuizManager.getInstance().getNextQuizID();
	}
	
	/**
	 * Used when the ID is already known, such as when a quiz is rebuilt from its folder, so no new
	 * ID is consumed.
	 */
	public Quiz(int id) {
		title = "";
		question = "";
		description = "";
		shareID = "";
		
		entries = new ArrayList<QuizEntry>();
		
		this.id = id;
	}
	public int getID() {
		return id;
	}
	public int compareTo(Quiz otherQuiz) {
		// Orders by ascending ID: IDs 1003 and 1001 give 2, so the quiz with 1001 sorts first.
		return getID() - otherQuiz.getID();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		// Changing text drops the share ID and, through setShareID, rewrites the info file.
		setShareID("");
	}
	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
		setShareID("");
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		setShareID("");
	}

	public String getShareID() {
		return shareID;
	}

	public void setShareID(String shareID) {
		// A null value, such as readLine returns when the info file has fewer than four lines, is
		// stored as empty.
		if(shareID == null) {
			this.shareID = "";
		} else {
			this.shareID = shareID;
		}
		// Saving here is what makes every text setter persist immediately.
		save();
	}
	
	public List<QuizEntry> getQuestions() {
		return Collections.unmodifiableList(entries);
	}

	public void addEntry(QuizEntry entry) {
		entries.add(entry);
		// Re-sorting after each add keeps indexes tied to ID order; a newly created entry has the
		// highest ID and so lands at the end.
		Collections.sort(entries);
	}
	
	public QuizEntry getEntry(int index) {
		if (index < 0 || index >= entries.size()) {
			throw new IndexOutOfBoundsException();
		}
		return entries.get(index);
	}

	public QuizEntry removeEntry(int index) {
		if (index < 0 || index >= entries.size()) {
			throw new IndexOutOfBoundsException();
		}
		// The folder is deleted before the list removal because deleteQuestion looks the entry up
		// by the same index.
		deleteQuestion(index);
		return entries.remove(index);
	}
	
	public String toString() {
		return (getTitle() == null || getTitle().length() == 0) ? "<Unnamed quiz>"
				: getTitle();
	}
	
	public List<String> getAnswers(int questionIndex) {
		// The index is into the sorted entry list; an out-of-range index throws from the
		// unmodifiable view.
		QuizEntry answerEntry = getQuestions().get(questionIndex);
		String correctAnswer = answerEntry.getAnswer();
		
		Random rnd = new Random();
		List<String> randomAnswers = new ArrayList<String>();
		
		if (answerEntry.getWrongAnswers().isEmpty()) {
			// Borrow up to three answers from other entries without own wrong answers
			List<String> allPossibilities = new ArrayList<String>();

			// Text equality, not entry identity, excludes this entry, so another entry with the
			// same answer text is excluded as well.
			for (QuizEntry entry : entries) {
				if (entry.getWrongAnswers().isEmpty()
						&& !entry.getAnswer().equals(correctAnswer)) {
					allPossibilities.add(entry.getAnswer());
				}
			}

			// Each draw removes its candidate, so the loop ends after at most as many draws as
			// there are candidates; a repeated candidate text is drawn but not added twice.
			while (randomAnswers.size() < 3 && allPossibilities.isEmpty() == false) {
				int chosenIndex = rnd.nextInt(allPossibilities.size());
				String aWrongAnswer = allPossibilities.get(chosenIndex);
				
				if (!randomAnswers.contains(aWrongAnswer)) {
					randomAnswers.add(aWrongAnswer);
				}
				
				allPossibilities.remove(chosenIndex);
			}
		} else {
			// An entry with its own wrong answers uses all of them, however many, and borrows
			// nothing.
			randomAnswers.addAll(answerEntry.getWrongAnswers());
		}
		
		// The correct answer goes to a random position: with three wrong answers nextInt(4) picks
		// a slot from 0 to 3, so it can land first, last or between; with none it is the only
		// option.
		if(!randomAnswers.isEmpty())
			randomAnswers.add(rnd.nextInt(randomAnswers.size() + 1), correctAnswer);
		else
			randomAnswers.add(correctAnswer);

		return randomAnswers;
	}

	public void save() {
		try {
			// Writes to <save directory>/<quiz ID>/info, creating the folder path if missing.
			File saveDirectory = new File(QuizManager.getSaveDirectory().getAbsolutePath()
					+ "/" + getID());
			saveDirectory.mkdirs();

			File infoFile = new File(saveDirectory, "info");
			FileWriter fw = new FileWriter(infoFile);
			
			try {
				// One value per line in this fixed order, which QuizManager.loadQuiz reads back
				// with four readLine calls; a value containing a line break would shift the later
				// fields.
				fw.write(getTitle() + "\n");
				fw.write(getQuestion() + "\n");
				fw.write(getDescription() + "\n");
				fw.write(getShareID() + "\n");
			} finally {
				fw.close();
			}
		} catch (IOException e) {
			Log.d("test", "PROBLEM WITH QUIZ SAVING");
			e.printStackTrace();
		}
	}
	
	public void delete() {
		File saveDirectory = QuizManager.getSaveDirectory();
		File quizDirectory = new File(saveDirectory,String.valueOf(getID()));
		
		// Entry folders are removed first so the quiz folder holds only plain files when the loop
		// below runs; this throws if any entry file cannot be deleted.
		for (int i = 0; i < entries.size(); i++)
			deleteQuestion(i);
			
		// listFiles gives null when the folder does not exist, in which case the directory delete
		// below fails and throws.
		File[] quizDirectoryContent = quizDirectory.listFiles();
		if (quizDirectoryContent != null)
			for (File f : quizDirectoryContent)
				if (!f.delete())
					throw new IllegalStateException("Failed to delete a file that should be available");

		if (!quizDirectory.delete())
			throw new IllegalStateException("Failed to delete a directory that should be available");
		
		// An archive named <quiz ID>.zip beside the quiz folders is removed too; a missing archive
		// is ignored.
		File file = new File(QuizManager.getSaveDirectory(), this.getID() + ".zip");
		file.delete();
	}
	
	public void loadThumbnailImages()
	{
		File saveDirectory = QuizManager.getSaveDirectory();
		File quizDirectory = new File(saveDirectory,String.valueOf(getID()));
		
		for (QuizEntry entry : entries) {

			// Thumbnails are read from <quiz ID>/<entry ID>/thumbnail; an entry without that file
			// keeps whatever thumbnail it already holds.
			File questionDirectory = new File(quizDirectory,String.valueOf(entry.getID()));

			File imageFile = new File(questionDirectory, "thumbnail");
			if (imageFile.exists()) {
				try {
					FileInputStream fis = new FileInputStream(imageFile);
					// decodeStream returns null for undecodable data, which then replaces the
					// entry's thumbnail and frees the old one through setThumbnail.
					Bitmap aThumbnailImage = BitmapFactory.decodeStream(fis);

					entry.setThumbnail(aThumbnailImage);
					
					fis.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void releaseThumbnailImages() {
		for (QuizEntry entry : entries) {
			// The isRecycled check avoids recycling a bitmap twice; the entry still references the
			// recycled bitmap afterwards.
			if (entry.getThumbnail() != null && !entry.getThumbnail().isRecycled()) {
				entry.getThumbnail().recycle();
			}
		}
	}

	/**
	 * Frees both full images and thumbnails, whereas releaseThumbnailImages frees only thumbnails.
	 */
	public void releaseImages() {
		for (QuizEntry entry : entries) {
			if (entry.getImage() != null && !entry.getImage().isRecycled()) {
				entry.getImage().recycle();
			}

			if (entry.getThumbnail() != null && !entry.getThumbnail().isRecycled()) {
				entry.getThumbnail().recycle();
			}
		}
	}

	/**
	 * Creates a hash code based on title, description, quiz question,
	 * amount of questions and each question and answer.
	 */
	@Override
	public int hashCode() {
		String hashableText = getTitle() + getDescription() + getQuestion()
				+ getQuestions().size();

		// Entries are concatenated in ID order, so the same content yields the same hash
		// regardless of insertion order; wrong answers and images do not affect it.
		for (QuizEntry e : getQuestions()) {
			hashableText += e.getQuestion() + e.getAnswer();
		}

		return hashableText.hashCode();
	}
	
	public void saveQuestion(int index) {
		Log.d("test","SAVE ENTRY");
		try {
			// Looks the entry up by sorted index; an out-of-range index throws
			// IndexOutOfBoundsException, which the IOException handler does not catch.
			QuizEntry aQuizEntry = getEntry(index);

				File saveDirectory = new File(QuizManager.getSaveDirectory().getAbsolutePath()
						+ "/" + getID());
				File entryDirectory = new File(saveDirectory,String.valueOf(aQuizEntry.getID()));
				// mkdir creates only the last level, so the quiz folder must already exist;
				// otherwise opening the text file fails and the IOException is logged.
				entryDirectory.mkdir();
				
				Log.d("test","SAVING ENTRY: "+ aQuizEntry.getAnswer() + " as " + aQuizEntry.getID()) ;
				
				File textFile = new File(entryDirectory, "text");
				FileWriter fw = new FileWriter(textFile);
				
				// The text file holds the question, the answer, then one wrong answer per line,
				// which loadQuiz reads back until end of file.
				fw.write(aQuizEntry.getQuestion() + "\n");
				fw.write(aQuizEntry.getAnswer() + "\n");
				
				for (String wrongAnswer : aQuizEntry.getWrongAnswers()) {
					fw.write(wrongAnswer + "\n");
				}
				
				fw.close();
				
				File dataFile = new File(entryDirectory, "image");
				// Opening the stream already creates or empties the image file, so when there is
				// no image the delete leaves no earlier picture behind.
				FileOutputStream dataOutputStream = new FileOutputStream(dataFile);
				if(aQuizEntry.getImage() != null)
					aQuizEntry.getImage().compress(Bitmap.CompressFormat.JPEG, 100, dataOutputStream);
				else
					dataFile.delete();	//remove image
					
				dataOutputStream.close();
				
				File thumbnail = new File(entryDirectory, "thumbnail");
				FileOutputStream thumbnailOutputStream = new FileOutputStream(thumbnail);
				if(aQuizEntry.getThumbnail() != null)
					aQuizEntry.getThumbnail().compress(Bitmap.CompressFormat.JPEG, 100, thumbnailOutputStream);
				else
					thumbnail.delete(); //remove thumbnail
				
				thumbnailOutputStream.close();
		
			// Any saved entry change clears the share ID, and setShareID also rewrites the info
			// file.
			setShareID("");
			
		} catch (IOException e) {
			Log.d("test", "PROBLEM WITH QUIZ ENTRY SAVING");
			e.printStackTrace();
		}
	}
	/**
	 * Throws IllegalStateException if any file or the entry folder cannot be deleted. An entry that
	 * was never saved has no folder, so nothing is deleted.
	 */
	public void deleteQuestion(int index) {
		QuizEntry aQuizEntry = getEntry(index);
			
		File saveDirectory = new File(QuizManager.getSaveDirectory(), String.valueOf(getID()));
		File entryDirectory = new File(saveDirectory,String.valueOf(aQuizEntry.getID()));
		
		Log.d("test",getID() + "/" + aQuizEntry.getID());
		File[] directoryContent = entryDirectory.listFiles();
		if (directoryContent == null)
			return;
		for (File f : directoryContent) {
			if (!f.delete()) {
				throw new IllegalStateException("Failed to delete a file that should be available");
			}
		}
		
		if (!entryDirectory.delete())
			throw new IllegalStateException("Failed to delete a directory that should be available");
	}
	
	public void loadQuestionImage(int i) {
		QuizEntry aQuizEntry = getEntry(i);
		
		File saveDirectory = QuizManager.getSaveDirectory();
		File quizDirectory = new File(saveDirectory,String.valueOf(getID()));
		
		File questionDirectory = new File(quizDirectory,String.valueOf(aQuizEntry.getID()));
		
		File imageFile = new File(questionDirectory, "image");
		if (imageFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(imageFile);
				Bitmap aImage = BitmapFactory.decodeStream(fis);
	
				// Passing false keeps the existing thumbnail instead of scaling a new one;
				// setImage recycles the previous full image.
				aQuizEntry.setImage(aImage, false);
				
				fis.close();
	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
