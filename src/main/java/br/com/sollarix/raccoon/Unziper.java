/*
 * Extracts every entry of a zip file into a target directory on an AsyncTask worker thread and
 * reports progress, completion or failure to an optional listener. Callers set the zip file name
 * and output path before executing. doInBackground walks the entries through unzipEntry, publishes
 * a percentage after each one, and on success may delete the archive. onProgressUpdate forwards
 * each percentage to the listener.
 */
package br.com.sollarix.raccoon;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unziper extends AsyncTask<Void, Integer, Void> {

	public interface OnStatusListener {
		void onProgress(int progress);
		void onCompleted();
		void onError(Exception ex);
	}

	private String zipFileName;
	private String unzipPath;
	private boolean deleteAfterUnzip;
	private OnStatusListener onStatusListener;

	public Unziper() {
		// Deletion of the archive after a successful extraction is on unless turned off.
		deleteAfterUnzip = true;
	}

	public String getZipFileName() {
		return zipFileName;
	}

	public void setZipFileName(String zipFileName) {
		this.zipFileName = zipFileName;
	}

	public String getUnzipPath() {
		return unzipPath;
	}

	public void setUnzipPath(String unzipPath) {
		this.unzipPath = unzipPath;
	}

	public boolean isDeleteAfterUnzip() {
		return deleteAfterUnzip;
	}

	public void setDeleteAfterUnzip(boolean deleteAfterUnzip) {
		this.deleteAfterUnzip = deleteAfterUnzip;
	}


	public OnStatusListener getOnStatusListener() {
		return onStatusListener;
	}

	public void setOnStatusListener(OnStatusListener onStatusListener) {
		this.onStatusListener = onStatusListener;
	}

	/**
	 * An existing directory is accepted as is; a failed mkdirs surfaces as RuntimeException,
	 * reaching onError.
	 */
	private void createDir(File dir) {
		if (dir.exists())
			return;

		if (!dir.mkdirs())
			throw new RuntimeException("Can not create dir " + dir);
	}

	private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {

		// Directory entries only create the folder and write nothing.
		if (entry.isDirectory()) {
			createDir(new File(outputDir, entry.getName()));
			return;
		}

		File outputFile = new File(outputDir, entry.getName());
		// reject entries that would be written outside the output directory
		String canonicalDir = new File(outputDir).getCanonicalPath();
		if (!canonicalDir.endsWith(File.separator))
			canonicalDir += File.separator;
		if (!outputFile.getCanonicalPath().startsWith(canonicalDir)) {
			throw new SecurityException();
		}

		// An existing executable file at the target is removed before the new contents are
		// written.
		if (outputFile.canExecute())
			outputFile.delete();

		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}

		try (
			BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
			BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
		) {
			// Copies one byte per call, relying on the buffered streams to batch the actual I/O.
			int chr;
			while ((chr = inputStream.read()) != -1)
				outputStream.write(chr);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		File file = new File(zipFileName);

		try (ZipFile zipfile = new ZipFile(file)) {
			Enumeration<? extends ZipEntry> items = zipfile.entries();
			int lastProgress = 0;
			int contEntry = 0;
			while (items.hasMoreElements()) {
				ZipEntry entry = items.nextElement();
				unzipEntry(zipfile, entry, unzipPath);
				
				// Example: with 4 entries, progress goes 25, 50, 75, 100 as each entry finishes.
				if (zipfile.size() > 0) {
					contEntry++;
					lastProgress = (contEntry * 100) / zipfile.size();
				}

				publishProgress(lastProgress);
			}

			// Reached only when every entry succeeded; any exception skips deletion and goes to
			// onError. The zip is closed first, as some systems refuse to delete an open file.
			zipfile.close();
			if (deleteAfterUnzip)
				file.delete();

			// Called on the worker thread, not the UI thread, unlike onProgress.
			if (onStatusListener != null)
				onStatusListener.onCompleted();
		} catch (Exception ex) {
			if (onStatusListener != null)
				onStatusListener.onError(ex);
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		if (onStatusListener != null)
			onStatusListener.onProgress(values[0]);
	}
}
