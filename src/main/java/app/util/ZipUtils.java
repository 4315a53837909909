package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Extracts the ZIP archive (or a single entry of it) into the given target directory.
	 * This method will create all necessary directories (or sub-directories)
	 * if needed and return the number of bytes read from the ZIP archive or a negative value
	 * if an error has occurred. Entries that would end up outside of the target
	 * directory are skipped.
	 * 
	 * @param 		sourceDirectory
	 * 				The source directory for the zip archive.
	 * 
	 * @param 		zipName
	 * 				The name of the archive.
	 * 
	 * @param 		targetDirectory
	 * 				The target directory.
	 *
	 * @param		entryToBeExtracted
	 * 				The name of the ZIP entry to be extracted or {@code null}
	 * 				if you simply want to extract the ENTIRE ZIP archive.
	 * 				This should have the naming format as in the call to
	 * 				{@link #zip(String, String, LinkedHashMap) zip} so just the
	 * 				file name without the leading path.
	 * 
	 * @return 		The number of bytes read into memory.
	 * 				Positive values indicate total number of bytes extracted.
	 * 				-1 means that an exception has been thrown.
	 * 
	 */
	public static long unzip(String sourceDirectory, String zipName, String targetDirectory, String entryToBeExtracted){

		/*
		 * Our overall total is defined as follows:
		 * 
		 * - if we extract the entire archive, this will be the sum of all entries included
		 * in the archive.
		 * - if we pass the name of a specific entry to this method, the total will be the
		 * size of only that entry.
		 * 
		 * In either of these cases, we simply add all bytes read from the archive into "total".
		 */
		
		FileInputStream fin = null;
		BufferedInputStream bin = null;
		ZipInputStream zin = null;

		FileOutputStream out = null;
		BufferedOutputStream bout = null;
		long total = 0;

		try {
			String extractFrom = sourceDirectory + "/" + zipName;
			File f = new File(targetDirectory);

			if(!f.exists() || !f.isDirectory()){
				boolean success = f.mkdirs();
				Logger.logDebug("createdSuccessfully: " + success);
			}

			// Used to skip entries that would resolve to a path outside of the target directory
			String canonicalTarget = f.getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/output/x" from matching the
			// prefix "/data/out".
			if (!canonicalTarget.endsWith(File.separator)){
				canonicalTarget += File.separator;
			}

			fin = new FileInputStream(extractFrom);
			bin = new BufferedInputStream(fin, BUFFER_SIZE);
			zin = new ZipInputStream(bin);
			ZipEntry ze;

			/*
			 * Keep on unzipping the archive until all entries have been
			 * unzipped or the requested entry has been handled.
			 */
			boolean continueExtracting = true;

			while (continueExtracting) {
				ze = zin.getNextEntry();
				if (ze == null){
					break;
				}

				if (entryToBeExtracted != null){
					if (!entryToBeExtracted.equals(ze.getName())){
						// Non-matching entries are skipped. If the named entry never appears,
						// nothing is written and 0 is returned.
						continue;
					}
					//Entry found: handle it and stop afterwards
					continueExtracting = false;
				}

				String filename = ze.getName();

				String directoryStructure = targetDirectory + "/" + filename;
				f = new File(directoryStructure);

				// Entry names like "../x" resolve outside the target directory and are skipped
				// without writing anything.
				if (!f.getCanonicalPath().startsWith(canonicalTarget)){
					continue;
				}

				if (ze.isDirectory()) {
					if (!f.exists() || !f.isDirectory()){
						boolean success = f.mkdirs();
						Logger.logDebug("createdSuccessfully: " + success);
					}
					continue;
				} else {
					File parent = f.getParentFile();

					if (parent != null && (!parent.exists() || !parent.isDirectory())) {
						boolean success = parent.mkdirs();
						Logger.logDebug("createdSuccessfully: " + success);
					}

				}

				/*
				 * Write the file to the directory
				 */
				out = new FileOutputStream(f);
				bout = new BufferedOutputStream(out, BUFFER_SIZE);
				byte[] buffer = new byte[BUFFER_SIZE];
				int read = 0;
				while ((read = zin.read(buffer, 0, buffer.length)) != -1) {
					bout.write(buffer, 0, read);
					// Total counts uncompressed bytes read from the entries, not the archive's
					// size on disk.
					total += read;
				}

				// Each entry's output is flushed and closed before the next entry replaces out and
				// bout.
				zin.closeEntry();
				bout.flush();
				bout.close();
			}
		}catch(Exception e){
			Logger.logError(e);
			Logger.logDebug(e.getClass().getSimpleName());
			return -1;
		}finally{
			try {
				// Closing zin also closes the wrapped bin and fin, so the later closes only handle
				// a failure before zin existed.
				if (zin != null ) zin.closeEntry();
				if (zin != null ) zin.close();
				if (bout != null) bout.close();
				if (out != null) out.close();
				if (bin != null) bin.close();
				if (fin != null) fin.close();
			} catch (Exception ex) {
				// Close failures are only logged, so the computed total or -1 is still returned.
				Logger.logDebug("Exception in finally block");
				Logger.logDebug(ex.getClass().getSimpleName() + ": " + ex.getMessage());
			}
		}
		return total;
	}

	/**
	 * Writes the files given as keys of mapFilesToZip into a new, uncompressed ZIP archive
	 * sourceDirectory/newZipFileName. The directory is created if needed and an existing
	 * file of the same name is overwritten.
	 * This method will return the number of bytes written into the ZIP archive or a negative value
	 * if an error has occurred.
	 *
	 * @param 		sourceDirectory
	 * 				Directory of the ZIP archive to be created.
	 *
	 * @param 		newZipFileName
	 * 				Name of the ZIP archive to be created.
	 *
	 * @param 		mapFilesToZip
	 * 				A {@link LinkedHashMap} object containing the files to add to the new ZIP,
	 * 				mapped to the entry name that they will have in the ZIP archive.
	 * 				If an entry name is {@code null}, the file name is used instead.
	 * 
	 * @return 		The number of bytes written into the ZIP archive.
	 * 				Negative values indicate that an error has occured:
	 *
	 * 				-1 		- FileNotFoundException has been thrown <br>
	 * 				-2 		- IOException has been thrown <br>
	 * 				-3 		- Exception has been thrown <br>
	 * 				-5 		- The directories for the new ZIP archive could not be created.
	 *
	 */
	public static long zip(String sourceDirectory, String newZipFileName, 
			LinkedHashMap<File, String> mapFilesToZip){
		
		long total = 0;
		
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		BufferedOutputStream bufferedZipOutputStream = null;
		FileInputStream fileInput = null;
		FileOutputStream fileOutputStream = null;

		try{
			File f = new File(sourceDirectory);

			if (!f.exists()){

				Logger.logDebug("Creating necessary directories");

				boolean allDirectoriesCreatedSuccessfully = f.mkdirs();

				Logger.logDebug("allDirsCreatedSuccessfully: " + allDirectoriesCreatedSuccessfully);

				if (!allDirectoriesCreatedSuccessfully){
					return -5;
				}

			}

			final File newZipFile = new File(sourceDirectory + "/" + newZipFileName);

			if (newZipFile.exists()){
				Logger.logDebug("File to create already exists! Overwriting...");

				// The existing archive is deleted and recreated empty, and FileOutputStream then
				// truncates it anyway.
				boolean successfullyDeleted = newZipFile.delete();
				Logger.logDebug("successfullyDeleted: " + successfullyDeleted);

				boolean newFileCreatedSuccessfully = newZipFile.createNewFile();
				Logger.logDebug("newFileCreatedSuccessfully: " + newFileCreatedSuccessfully);
			}

			fileOutputStream = new FileOutputStream(newZipFile);
			bufferedZipOutputStream = new BufferedOutputStream(fileOutputStream);
			out = new ZipOutputStream(bufferedZipOutputStream);
			byte data[] = new byte[BUFFER_SIZE];

			// Entries are still written with the DEFLATED method, but at level 0, so the data
			// stays uncompressed.
			out.setLevel(Deflater.NO_COMPRESSION);

			// The LinkedHashMap's insertion order fixes the order of entries in the archive.
			for (File fileToAdd : mapFilesToZip.keySet()){
				String entryName = mapFilesToZip.get(fileToAdd);
				
				if (entryName == null){
					entryName = fileToAdd.getName();
				}

				// Two files mapped to the same entry name make putNextEntry throw a ZipException,
				// which is an IOException, so the result is -2.
				ZipEntry entry = new ZipEntry(entryName);
				out.putNextEntry(entry);

				fileInput = new FileInputStream(fileToAdd);
				origin = new BufferedInputStream(fileInput, BUFFER_SIZE);
				int count;
				while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1){
					out.write(data, 0, count);
					// Total counts raw file bytes, without ZIP headers, so it is smaller than the
					// archive file.
					total += count;
				}

				out.closeEntry();
				origin.close();
				fileInput.close();
			}

			// The archive's directory is written out here, so a failure to write it is reported.
			out.finish();
			out.flush();

		}catch(FileNotFoundException e){
			Logger.logDebug(e.getClass().getSimpleName() + ": " + e.getMessage());
			// Caught before IOException because FileNotFoundException is a subclass; a missing
			// input file gives -1.
			return -1;
		}catch(IOException e){
			Logger.logDebug(e.getClass().getSimpleName() + ": " + e.getMessage());
			return -2;
		}catch(Exception e){
			Logger.logDebug(e.getClass().getSimpleName() + ": " + e.getMessage());
			return -3;
		}finally{
			try {
				// On an error in mid-entry the entry is closed here, so close can finish writing
				// the archive.
				if (out != null ) out.closeEntry();
				if (out != null ) out.close();
				if (origin != null) origin.close();
				if (fileInput != null) fileInput.close();
				if (bufferedZipOutputStream != null) bufferedZipOutputStream.close();
				if (fileOutputStream != null) fileOutputStream.close();
			} catch (Exception ex) {
				Logger.logDebug("Exception in finally block");
				Logger.logDebug(ex.getClass().getSimpleName() + ": " + ex.getMessage());
			}
		}
		return total;
	}

}
