/*
 * Converts a transferred byte count into a percentage of totalSize, which callers accumulate, and
 * passes it to the publisher when one was given.
 */
package edu.ralnora.quizcreator.utility;

import edu.ralnora.quizcreator.operations.ProgressOperation;

public class ProgressListener {

	public long totalSize = 0;
	private ProgressOperation publisher;
	
	public ProgressListener(ProgressOperation publisher) {
		this.publisher = publisher;
	}

	void transferred(long num) {
		if(publisher != null) {
			publisher.setProgress((int) ((num / (float) totalSize) * 100));
		}
	}
}
