/*
 * Zips a directory tree into an archive and extracts an archive into a directory, reporting
 * percentage progress to an optional ProgressOperation. Zipping first sums file sizes recursively,
 * then walks the tree again, writing each file through a ZipData that counts bytes written against
 * that sum. Extraction sums the entries' uncompressed sizes, rejects any entry whose canonical
 * path leaves the target directory, and copies each file in 8 KB chunks.
 */
package edu.ralnora.quizcreator.utility;

import android.util.Log;

import edu.ralnora.quizcreator.operations.ProgressOperation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtility {
	public static int calculateTotalSpace(File directory) {
		return calculateSpaceForDirectory(directory);
	}

	/**
	 * Throws IllegalStateException for a non-directory, so the top-level call needs an existing
	 * directory.
	 */
	private static int calculateSpaceForDirectory(File directory) {
		if (!directory.isDirectory()) {
			throw new IllegalStateException("The file, " + directory.toString()
					+ ", is not a directory.");
		}
		int totalSpace = 0;
		for (File file : directory.listFiles()) {
			if (file.isDirectory()) {
				totalSpace += calculateSpaceForDirectory(file);
			} else {
				totalSpace += file.length();
			}
		}
		return totalSpace;
	}

	public static final void zipDirectory(File directory, File zip) throws IOException {
		zipDirectory(directory, zip, null);
	}
	
	public static final void zipDirectory(File directory, File zip, ProgressOperation publisher) throws IOException {
		int totalToZip = calculateTotalSpace(directory);
		Log.d("test", "TEMP: " + totalToZip);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		try {
			zip(directory, directory, new ZipData(zos, publisher, totalToZip));
		} finally {
			// Closing in finally also writes the archive's closing data, even after a failed
			// entry.
			zos.close();
		}
	}

	/**
	 * Keeps base fixed through the recursion; only files get entries, so empty directories are not
	 * stored in the archive.
	 */
	private static final void zip(File directory, File base, ZipData data) throws IOException {
		File[] files = directory.listFiles();
		for (int i = 0, n = files.length; i < n; i++) {
			if (files[i].isDirectory()) {
				zip(files[i], base, data);
			} else {
				// For base /q and file /q/img/a.png, the substring skips the base path and its
				// separator, giving img/a.png.
				FileInputStream in = new FileInputStream(files[i]);
				// Entry names are relative to the base directory
				ZipEntry entry = new ZipEntry(files[i].getPath().substring(
						base.getPath().length() + 1));
				try {
					data.write(entry, in);
				} finally {
					in.close();
				}
			}
		}
	}

	public static final void unzip(File zip, File extractTo) throws IOException {
		unzip(zip, extractTo, null);
	}

	public static final void unzip(File zip, File extractTo, ProgressOperation publisher) throws IOException {
		ZipFile archive = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> e = archive.entries();
			int totalRead = 0;
			// Progress counts extracted bytes, so the total is the entries' uncompressed sizes.
			long totalToRead = 0;
			// A second enumeration is used here so that e is still unread when the extraction loop
			// starts.
			for (ZipEntry each : Collections.list(archive.entries())) {
				totalToRead += each.getSize();
			}
			String basePath = extractTo.getCanonicalPath();
			// The trailing separator stops a sibling such as /out2 from passing as inside /out.
			String basePrefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				File file = new File(extractTo, entry.getName());
				// Canonical paths resolve .. segments, so an entry named ../x.txt lands outside
				// extractTo and triggers the IOException below.
				String filePath = file.getCanonicalPath();
				if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
					throw new IOException("Zip entry is outside of the target directory: "
							+ entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are created here because a file entry can come before, or
					// without, an entry for its directory.
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}

					InputStream in = archive.getInputStream(entry);
					BufferedOutputStream out = new BufferedOutputStream(
							new FileOutputStream(file));

					try {
						int read;
						byte[] buffer = new byte[8192];
						while (-1 != (read = in.read(buffer))) {
							out.write(buffer, 0, read);
							totalRead += read;
							if(publisher != null) {
								// Progress is cumulative over all entries: 4096 bytes read of
								// 16384 in total gives 25.
								publisher.setProgress((int) ((totalRead / (float) totalToRead) * 100));
							}
						}
					} finally {
						in.close();
						out.close();
					}
				}
			}
		} finally {
			archive.close();
		}
	}
	
	/**
	 * Carries the output stream, publisher and running byte count through every level of the zip
	 * recursion.
	 */
	private static class ZipData {
		private final ProgressOperation publisher;
		private final ZipOutputStream stream;
		private int totalZipped = 0;
		private final int totalToZip;
		
		public ZipData(ZipOutputStream stream, ProgressOperation publisher, int totalToZip) {
			this.publisher = publisher;
			this.stream = stream;
			this.totalToZip = totalToZip;
		}
		
		public void write(ZipEntry entry, FileInputStream in) throws IOException {
			int read;
			byte[] buffer = new byte[8192];
			// Starting a new entry closes the previous one, so each file's bytes go under its own
			// name.
			stream.putNextEntry(entry);
			while (-1 != (read = in.read(buffer))) {
				stream.write(buffer, 0, read);
				totalZipped += read;
				// The float division keeps fractions: 3000 of 12000 bytes gives 25 rather than 0.
				int progress = (int) ((totalZipped / (float) totalToZip) * 100);
				if (publisher != null) {
					publisher.setProgress(progress);
				}
			}
		}
	}

}
