package edu.ralnora.quizcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import edu.ralnora.quizcreator.data.Quiz;
import edu.ralnora.quizcreator.data.QuizEntry;
import edu.ralnora.quizcreator.data.QuizManager;
import edu.ralnora.quizcreator.utility.ZipUtility;

/** The rules under the screens: answer options, thumbnails and unzipping. */
public class QuizRulesTest extends QuizTestCase {

	@Test
	public void optionsBorrowAtMostThreeOtherDistinctAnswers() {
		Quiz quiz = saveQuiz("Letters", new String[] { "First?", "A" }, new String[] { "Second?", "B" },
				new String[] { "Third?", "C" }, new String[] { "Fourth?", "D" }, new String[] { "Again?", "B" },
				new String[] { "Same?", "A" }, new String[] { "Own?", "F", "X" });
		for (int round = 0; round < 20; round++) {
			List<String> options = quiz.getAnswers(0);
			assertEquals(4, options.size());
			assertEquals(4, new HashSet<String>(options).size());
			assertTrue(options.contains("A"));
			assertFalse(options.contains("F"));
			assertFalse(options.contains("X"));
		}
		List<String> own = quiz.getAnswers(6);
		assertEquals(new HashSet<String>(Arrays.asList("F", "X")), new HashSet<String>(own));
	}

	@Test
	public void thumbnailIsHundredPixelsOnTheLongSide() {
		QuizEntry entry = new QuizEntry();
		entry.setImage(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), true);
		assertEquals(75, entry.getThumbnail().getWidth());
		assertEquals(100, entry.getThumbnail().getHeight());
	}

	@Test
	public void entriesNeverSavedAreRemovedWithTheirQuiz() {
		Quiz quiz = saveQuiz("Drafts");
		quiz.addEntry(new QuizEntry());
		quiz.addEntry(new QuizEntry());
		quiz.removeEntry(0);
		QuizManager.getInstance().removeQuiz(0);
		assertFalse(new File(QuizManager.getSaveDirectory(), String.valueOf(quiz.getID())).exists());
	}

	@Test
	public void importedEntriesGetFoldersUnderTheirFreshIDs() throws IOException {
		File zip = new File(QuizManager.getSaveDirectory().getParentFile(), "pairs.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// A folder's own entry after its file's, and folder names that the fresh IDs reach
			for (String name : new String[] { "info", "1000/text", "1000/", "1001/text" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.endsWith("/") ? new byte[0] : "Pairs?\nYes\n".getBytes());
			}
		}
		QuizManager.getInstance().getNextQuestionID();
		Quiz quiz = QuizManager.getInstance().unzip(zip);
		assertEquals(2, quiz.getQuestions().size());
		for (QuizEntry entry : quiz.getQuestions()) {
			assertTrue(new File(QuizManager.getSaveDirectory(), quiz.getID() + "/" + entry.getID() + "/text").exists());
		}
	}

	@Test
	public void unzipRefusesEntriesOutsideTheQuizFolder() throws IOException {
		File zip = new File(QuizManager.getSaveDirectory().getParentFile(), "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("../escaped"));
			out.write(1);
		}
		File target = new File(QuizManager.getSaveDirectory(), "1");
		target.mkdirs();
		try {
			ZipUtility.unzip(zip, target);
			fail("an entry outside the folder was written");
		} catch (IOException expected) {
			assertFalse(new File(QuizManager.getSaveDirectory(), "escaped").exists());
		}
	}
}
