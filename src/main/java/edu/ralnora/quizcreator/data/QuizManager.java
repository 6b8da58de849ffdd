/*
 * Keeps a single shared manager that owns the list of loaded quizzes, sorted by quiz ID, and two
 * static ID counters that are written to a variables file on every increment. setContext must be
 * called before the first disk access, since getSaveDirectory builds paths from the context's
 * external files directory. The first getInstance call reads the counters and rebuilds each quiz
 * from its numbered folder through loadQuiz; unzip reuses loadQuiz for imported archives and gives
 * them fresh entry IDs. A quiz session runs through quizSessionSetup, then repeated
 * getNextQuestionIndex and provideAnswer calls.
 */
package edu.ralnora.quizcreator.data;

import android.content.Context;
import android.util.Log;

import edu.ralnora.quizcreator.operations.ProgressOperation;
import edu.ralnora.quizcreator.utility.ZipUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuizManager {
	private static final String DIRECTORY_NAME = "Quizmo";
	/**
	 * Returned by getNextQuestionIndex once every shuffled index has been handed out.
	 */
	public static final int NO_MORE_QUESTIONS = -1;

	private static Context context;
	/**
	 * Static, so the counters live outside the instance fields; load sets both from disk, or to
	 * 1000 when no save directory existed yet.
	 */
	private static int NEXT_QUIZ_ID = 0;
	private static int NEXT_QUESTION_ID = 0;

	private ArrayList<Quiz> quizzes;
	private int currentQuizIndex;
	private int currentQuestionIndex;

	/**
	 * A shuffled permutation of entry indexes for the current session; questionPointer holds the
	 * position last returned, -1 before the first call.
	 */
	private List<Integer> questionIndexes;
	private List<String> questionAnswers;
	private int questionPointer;

	private static QuizManager instance;
	private boolean finishedLoading;

	public static void setContext(Context context) {
		QuizManager.context = context;
	}

	public static QuizManager getInstance() {
		if (!instanceExists()) {
			// The instance is assigned before load runs; load then fills it with the saved
			// quizzes.
			instance = new QuizManager();
			instance.load();
		}

		return instance;
	}

	public static boolean instanceExists() {
		return (instance != null);
	}

	public int getNextQuizID() {
		// Returns the current value and then advances: with the counter at 1000 this returns 1000
		// and saves 1001, so the ID is not reused after a restart.
		int aTemp = NEXT_QUIZ_ID;
		NEXT_QUIZ_ID++;

		save();

		return aTemp;
	}

	public int getNextQuestionID() {
		int aTemp = NEXT_QUESTION_ID;
		NEXT_QUESTION_ID++;

		save();

		return aTemp;
	}

	public void createTestQuizzes() {

		//Quiz 1
		Quiz aQuiz = new Quiz();
		aQuiz.setTitle("A");
		aQuiz.save();

		QuizEntry entry = new QuizEntry();
		entry.setQuestion("What is blue and green but doesn't jump between trees?");
		entry.setAnswer("A frog");
		aQuiz.addEntry(entry);
		// saveQuestion takes the position after sorting; each new entry gets a higher ID than the
		// last, so it sorts to the end and its position equals the number of entries added before
		// it.
		aQuiz.saveQuestion(0);

		entry = new QuizEntry();
		entry.setQuestion("What is a squirrel?");
		entry.setAnswer("A squirrel");
		aQuiz.addEntry(entry);
		aQuiz.saveQuestion(1);
		
		entry = new QuizEntry();
		entry.setQuestion("<BLANC> is slimey.");
		entry.setAnswer("A snail");
		aQuiz.addEntry(entry);
		aQuiz.saveQuestion(2);
		
		entry = new QuizEntry();
		entry.setQuestion("If you have four of this animal, it's more than 3 elephants.");
		entry.setAnswer("An ant");
		aQuiz.addEntry(entry);
		aQuiz.saveQuestion(3);
		
		//Quiz 2
		Quiz bQuiz = new Quiz();
		bQuiz.setTitle("B");
		bQuiz.save();

		//Quiz 3
		Quiz cQuiz = new Quiz();
		cQuiz.setTitle("C");
		cQuiz.save();

		// Quizzes are written to disk before being registered; addQuiz keeps the list sorted by
		// ID.
		QuizManager.getInstance().addQuiz(aQuiz);
		QuizManager.getInstance().addQuiz(bQuiz);
		QuizManager.getInstance().addQuiz(cQuiz);
	}

	private QuizManager() {
		quizzes = new ArrayList<Quiz>();
		currentQuizIndex = 0;
		currentQuestionIndex = 0;

		questionIndexes = new ArrayList<Integer>();
		questionAnswers = new ArrayList<String>();
	}

	public List<Quiz> getQuizzes() {
		return Collections.unmodifiableList(quizzes);
	}

	public void addQuiz(Quiz quiz) {
		quizzes.add(quiz);
		Collections.sort(quizzes);
	}

	public void removeQuiz(int index) {
		// The quiz leaves the list before its files are deleted, so a failed delete throws after
		// the list has already changed.
		Quiz removedQuiz = quizzes.remove(index);
		removedQuiz.delete();
	}

	public Quiz getQuiz(int index) {
		if (index < 0 || index >= quizzes.size()) {
			throw new IndexOutOfBoundsException("At index = " +index);
		}
		return quizzes.get(index);
	}

	public int getCurrentQuizIndex() {
		return currentQuizIndex;
	}

	public void setCurrentQuizIndex(int index) {
		currentQuizIndex = index;
	}

	public int getCurrentQuestionIndex() {
		return currentQuestionIndex;
	}

	public void setCurrentQuestionIndex(int index) {
		currentQuestionIndex = index;
	}

	public Quiz getCurrentQuiz() {
		// Unlike getQuiz, an out-of-range current index yields null instead of throwing.
		return (getCurrentQuizIndex() < 0 || getCurrentQuizIndex() >= quizzes
				.size()) ? null : quizzes.get(getCurrentQuizIndex());
	}

	public void quizSessionSetup() {
		questionIndexes.clear();
		questionAnswers.clear();

		// Builds indexes 0 to size-1 of the current quiz; getQuiz throws if the current index is
		// out of range.
		for (int i = 0; i < getQuiz(getCurrentQuizIndex()).getQuestions()
				.size(); i++) {
			questionIndexes.add(i);
		}

		Collections.shuffle(questionIndexes);
		// Starting at -1 makes the first getNextQuestionIndex return element 0: with the shuffle
		// [2, 0, 1], calls return 2, 0, 1 and then NO_MORE_QUESTIONS.
		questionPointer = -1;
	}

	public int getNextQuestionIndex() {
		int nextIndex = NO_MORE_QUESTIONS;

		if (questionPointer + 1 < questionIndexes.size()) {
			questionPointer++;
			nextIndex = questionIndexes.get(questionPointer);
		}

		return nextIndex;
	}

	public int getQuestionPointer() {
		return questionPointer;
	}

	public void provideAnswer(String answer) {
		// Answers are appended in call order, so with one call per question, position k matches
		// the k-th index in getQuestionsOrder.
		questionAnswers.add(answer);
	}

	public List<Integer> getQuestionsOrder() {
		return Collections.unmodifiableList(questionIndexes);
	}

	public List<String> getAnswers() {
		return Collections.unmodifiableList(questionAnswers);
	}

	public void save() {
		try {
			File saveDirectory = QuizManager.getSaveDirectory();
			saveDirectory.mkdir();

			File aFile = new File(saveDirectory, "variables");
			FileWriter fw = new FileWriter(aFile);

			try {
				// Two lines, quiz counter then question counter, matching the two parseInt calls
				// in load.
				fw.write(String.valueOf(NEXT_QUIZ_ID) + "\n");
				fw.write(String.valueOf(NEXT_QUESTION_ID) + "\n");
			} finally {
				fw.close();
			}

		} catch (IOException e) {
			Log.d("test", "PROBLEM WITH QUIZ MANAGER SAVING");
			e.printStackTrace();
		}
	}

	public boolean isFinishedLoading() {
		return finishedLoading;
	}

	private void load() {

		File saveDirectory = QuizManager.getSaveDirectory();
		// An existing save directory means there is saved data to read
		if (!saveDirectory.mkdir()) {

			Log.d("test", "LOAD");

			try {

				File aFile = new File(saveDirectory, "variables");
				BufferedReader aReader = new BufferedReader(
						new InputStreamReader(new FileInputStream(aFile)));
	
				try {
					// A missing or malformed variables file throws here, and the catch below then
					// skips loading every quiz.
					NEXT_QUIZ_ID = Integer.parseInt(aReader.readLine());
					NEXT_QUESTION_ID = Integer.parseInt(aReader.readLine());
				} finally {
					aReader.close();
				}
	
				File[] fileList = saveDirectory.listFiles();
	
				// Every subfolder name is parsed as a quiz ID; a name that is not a number throws
				// and ends the loop, leaving later quizzes unloaded. Plain files such as variables
				// and archives are skipped.
				for (File file : fileList) {
					if (file.isDirectory()) {
						int aQuizId = Integer.parseInt(file.getName());
						loadQuiz(aQuizId, true);
					}
				}
	
			} catch (Exception e) {
				Log.d("test", "PROBLEM WITH QUIZ MANAGER LOADING");
				e.printStackTrace();
			}
		} else {
			NEXT_QUIZ_ID = 1000;
			NEXT_QUESTION_ID = 1000;
		}
		
		// Set even when loading failed, so it signals that loading ended, not that it succeeded.
		finishedLoading = true;

	}
	
	public Quiz loadQuiz(int quizID, boolean useExistingQuestionIDs)
	{
		try {

			Quiz aQuiz; String aTitle; String aQuestion; String aDescription; String aShareID;
			QuizEntry aQuizEntry; String question; String answer; ArrayList<String> wrongAnswers; String wrongAnswer; int id; 
			
			File saveDirectory = QuizManager.getSaveDirectory();
			File quizDirectory = new File(saveDirectory, String.valueOf(quizID));
			
			File aFile = new File(quizDirectory, "info");
			BufferedReader aReader = new BufferedReader(
					new InputStreamReader(new FileInputStream(aFile)));

			try {
				aTitle = aReader.readLine();
				aQuestion = aReader.readLine();
				aDescription = aReader.readLine();
				aShareID = aReader.readLine();
			} finally {
				aReader.close();
			}

			// The quiz keeps the folder's ID; each setter below rewrites the info file, and
			// setShareID comes last because the three setters before it clear the share ID.
			aQuiz = new Quiz(quizID);
			aQuiz.setTitle(aTitle);
			aQuiz.setQuestion(aQuestion);
			aQuiz.setDescription(aDescription);
			aQuiz.setShareID(aShareID);
			
			File[] fileList = quizDirectory.listFiles();
			// Entry folders are read in numeric order, before the plain files.
			Arrays.sort(fileList, new FileNameComparator());
			
			for (File anEntryDir: fileList) 
			{
				if (anEntryDir.isDirectory()) {

					aReader = new BufferedReader(
							new InputStreamReader(new FileInputStream(new File(anEntryDir,"text"))));
					
					try {
						// Saved entries keep their folder name as ID; imported ones draw new IDs
						// from the shared counter so they do not repeat IDs already handed out.
						if(useExistingQuestionIDs) {
							id = Integer.parseInt(anEntryDir.getName());
						} else {
							// IDs whose folder name an entry folder not yet renamed still holds are
							// skipped, so the rename below does not collide with it.
							do {
								id = getNextQuestionID();
							} while (new File(quizDirectory, String.valueOf(id)).exists());
						}
						// Lines follow the layout written by Quiz.saveQuestion: question, answer,
						// then wrong answers until end of file; addWrongAnswer drops empty lines.
						question = aReader.readLine();
						answer = aReader.readLine();
						
						wrongAnswers = new ArrayList<String>();
						while ((wrongAnswer = aReader.readLine()) != null) {
							wrongAnswers.add(wrongAnswer);
						}
					} finally {
						aReader.close();
					}
					
					aQuizEntry = new QuizEntry(id);
					aQuizEntry.setQuestion(question);
					aQuizEntry.setAnswer(answer);
					
					for(String w: wrongAnswers) {
						aQuizEntry.addWrongAnswer(w);
					}
					
					aQuiz.addEntry(aQuizEntry);
					
					// Name the entry directory after the entry's ID
					anEntryDir.renameTo(new File(quizDirectory,String.valueOf(id)));
				}
			}

			// The quiz is registered only after every entry has loaded; on any exception it is not
			// added and null is returned, though entry folders renamed so far keep their new
			// names.
			addQuiz(aQuiz);
			return aQuiz;
			
		} catch (Exception e) {
			Log.d("test", "PROBLEM WITH QUIZ LOADING");
			e.printStackTrace();
		}
		
		return null;
	}

	public static File getSaveDirectory() {
		return new File(context.getExternalFilesDir(null), DIRECTORY_NAME);
	}
	
	public Quiz unzip(File aZipFile) {
		return unzip(aZipFile, null);
	}

	public Quiz unzip(File aZipFile, ProgressOperation aPublisher) {
		 Quiz unzippedQuiz = null;

		try {
			// Reserves a new quiz ID so the imported quiz gets its own folder and does not
			// overwrite a local one.
			int newID = getNextQuizID();
			
			File uploadDirectory = new File(QuizManager.getSaveDirectory(), String.valueOf(newID));
			uploadDirectory.mkdir();
			
			ZipUtility.unzip(aZipFile, uploadDirectory, aPublisher);
			// false requests fresh entry IDs; the result is null if extraction throws or loadQuiz
			// fails.
			unzippedQuiz = QuizManager.getInstance().loadQuiz(newID, false);
			
		} catch (IOException e) {
			Log.d("test", "PROBLEM WITH UNZIPPING");
			e.printStackTrace();
		}
		
		return unzippedQuiz;
	}
	
	private class FileNameComparator implements Comparator<File> {

		public int compare(File lhs, File rhs) {
			if(lhs.isDirectory() && rhs.isDirectory()) {
				// Folder names are compared as numbers: "999" against "1000" gives -1, so 999
				// sorts first, where string order would put "1000" first.
				return (Integer.parseInt(lhs.getName()) - Integer.parseInt(rhs.getName()));
			} else {
				// Folders before plain files, which compare equal to each other
				return (lhs.isDirectory() ? 0 : 1) - (rhs.isDirectory() ? 0 : 1);
			}
		}
		
	}

}
