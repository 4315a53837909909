package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.lorvavan.flashcards.errors.LoadException;
import com.lorvavan.flashcards.errors.ValidationException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FileUtils {

    /**
     * Copy an InputStream to a file.
     *
     * @param in    InputStream (e.g. FileInputStream, ZipEntry InputStream).
     * @param toFile File that should be written.
     * @return Number of bytes written as INT or -1 if the File is null or a directory, -2 if InputStream is null
     * or -100 on any other error.
     */
    public static int copyStreamToFile(InputStream in, File toFile) {
        // Return codes: -1 for bad target, -2 for null input, -100 for any failure, including a
        // read error after some bytes were written.
        OutputStream out = null;
        int totalBytes = 0;

        try {
            if (toFile == null || toFile.isDirectory()) {
                return -1;
            }
            if (in == null) {
                return -2;
            }

            // Prepare streams
            out = new FileOutputStream(toFile);
            byte[] buffer = new byte[8192];

            // Loop through InputStream and read bytes into file OutputStream
            int bytesRead;
            // Only the bytes read are written, so the last partial buffer adds no trailing
            // garbage.
            while((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);

                // An int counter, so streams over Integer.MAX_VALUE bytes overflow the count.
                totalBytes += bytesRead;
            }

            out.flush();
            return totalBytes;
        } catch (Throwable th) {
            Logger.logError(th);
            return -100;
        } finally {
            if (out != null) {
                try {
                    // The output stream is closed on every path; the input stream is left to the
                    // caller.
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static int countChar(String string, char charToCount) {
        // Null or empty input gives -1, not 0.
        if(string == null || string.length() == 0) {
            return -1;
        }

        char[] chars = string.toCharArray();
        int count = 0;

        for(int i = 0; i < chars.length; i++) {
            if(chars[i] == charToCount) {
                count++;
            }
        }

        return count;
    }

	
	public static int writeTextFile(String contentsToWrite, String directory, String filename) {
        try {
            File dir = new File(directory);
            if (!dir.exists()) {
                Logger.logDebug("Creating necessary directories");
                boolean allDirsCreatedSuccessfully = dir.mkdirs();
                Logger.logDebug("allDirsCreatedSuccessfully: " + allDirsCreatedSuccessfully);
                if(!allDirsCreatedSuccessfully) {
                    // Return codes: -5 mkdirs failed, -1 file not found, -2 I/O error, -3 any
                    // other error, otherwise the UTF-8 byte count.
                    return -5;
                }
            }

            File file = new File(directory + "/" + filename);

            if (file.exists()) {
                Logger.logDebug("File to write already exists! Overwriting...");

                // Delete file.

                boolean successfullyDeleted = file.delete();
                Logger.logDebug("successfullyDeleted: " + successfullyDeleted);

                // Create new file.

                boolean newFileCreatedSuccessfully = file.createNewFile();
                Logger.logDebug("newFileCreatedSuccessfully: " + newFileCreatedSuccessfully);
            }


            FileOutputStream outputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, java.nio.charset.Charset.forName("UTF-8"));
            BufferedWriter bw = new BufferedWriter(outputStreamWriter, 8192);
            bw.write(contentsToWrite);
            bw.flush();
            bw.close();
            outputStreamWriter.close();
            outputStream.close();

            // The byte count is worked out again from the string, not counted by the writer: "é"
            // counts as 2.
            return contentsToWrite.getBytes(java.nio.charset.Charset.forName("UTF-8")).length;

        } catch (FileNotFoundException e) {
            Logger.logDebug(e.getClass().getSimpleName() + ": " + e.getMessage());
            return -1;
        } catch (IOException e) {
            Logger.logDebug(e.getClass().getSimpleName() + ": " + e.getMessage());
            return -2;
        } catch (Exception e) {
            Logger.logDebug(e.getClass().getSimpleName() + ": " + e.getMessage());
            return -3;
        }
    }

    /**
     * @param context The application context.
     * @return The Android application cache directory.
     */
    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }


    /**
     * Get the size in megabytes of a file.
     *
     * @return The size in MB as a Double type or null on error.
     */
    public static Double getFileSizeMb(File file) {
        try {
            if(file == null || !file.exists() || file.isDirectory())
            {
                return null;
            }

            long fileSize = file.length();

            if(fileSize == 0) {
                Logger.logDebug("WARNING: Querying file size returned 0L. Could be a special file type.");
            }

            return NumberFormatter.bytesToMegabytes(fileSize);
        }
        catch (Exception ex) {
            Logger.logError(ex);
            return null;
        }
    }


    /**
     * @return The directory path of downloads or null.
     */
    public static String getDownloadsDirectory() {
        String path = null;
        try {
            File theDownloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if ((theDownloadsDir != null) && (theDownloadsDir.exists()) && (theDownloadsDir.isDirectory())) {
                return theDownloadsDir.getAbsolutePath();
            }
            // Null when the downloads directory is missing or not a directory.
            return path;
        } catch (Exception ex) {
            Logger.logError(ex);
            return null;
        }
    }

    /**
     * Read a text file.
     *
     * @param directory
     * @param filename
     * @return Returns the read string from the text file (without line breaks!) or NULL on any error.
     */
    public static String readTextFile(String directory, String filename) {
        try {
            File file = new File(directory + "/" + filename);

            if (!file.exists()) {
                Logger.logDebug("File to read does not exist!");
                return null;
            }


            FileInputStream fileInput = new FileInputStream(file);

            InputStreamReader inputStreamReader = new InputStreamReader(fileInput, java.nio.charset.Charset.forName("UTF-8"));
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            StringBuffer stringBuffer = new StringBuffer();
            String line;

            // readLine strips line breaks, so the lines are joined together: "a\nb" reads as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }


            bufferedReader.close();
            inputStreamReader.close();
            fileInput.close();

            return stringBuffer.toString();
        } catch (FileNotFoundException e) {
            Logger.logDebug(e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        } catch (IOException e) {
            Logger.logDebug(e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        } catch (Exception e) {
            Logger.logDebug(e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }


    /**
     * Rename a file.
     *
     * @param file
     * @param newName
     * @return Returns TRUE on success, FALSE on any error or if a file or folder with the target name already exists in the current folder.
     */
    public static boolean renameFile(File file, String newName) {
        try {
            if(file == null
                    || !file.exists()
                    || file.isDirectory()
                    || newName == null
                    || newName.trim().isEmpty()) {
                return false;
            }

            String oldName = file.getName();
            // Renaming to the same name counts as failure.
            if(oldName.equals(newName)) {
                return false;
            }

            // The new file stays in the same parent folder; a newName holding '/' reaches into a
            // subfolder.
            String newFilePath = file.getParent() + "/" + newName;
            File newNamedFile = new File(newFilePath);
            if(newNamedFile.exists()) {
                return false;
            }

            // renameTo's result is returned as is; it can fail across filesystems.
            if (file.renameTo(newNamedFile)) {
                return true;
            }

            return false;
        }
        catch (Exception ex) {
            Logger.logError(ex);
            Logger.logDebug("Error in renaming a file: " + ex.getClass().getSimpleName());
            return false;
        }
    }


    /**
     * Get the standard cache path (absolute path).
     *
     * @param ctx
     * @return Returns the absolute path of the application cache directory.
     */
    public static String getCachePath(Context ctx) {
        return ctx.getCacheDir().getAbsolutePath();
    }


    /**
     * Read lines from a text file. Every line will be an element in the returned array list.
     *
     * @param directory
     * @param filename
     * @return Returns a list of strings where every item in the list is a line from the read file or NULL on any error.
     */
    public static java.util.ArrayList<String> readLines(String directory, String filename) {
        try {
            java.util.ArrayList<String> lines = new java.util.ArrayList<String>();
            File file = new File(directory + "/" + filename);

            if (!file.exists()) {
                Logger.logDebug("File to read does not exist!");
                return null;
            }


            FileInputStream fileInput = new FileInputStream(file);

            InputStreamReader inputStreamReader = new InputStreamReader(fileInput, java.nio.charset.Charset.forName("UTF-8"));
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
            }


            bufferedReader.close();
            inputStreamReader.close();
            fileInput.close();

            return lines;
        } catch (FileNotFoundException e) {
            Logger.logDebug(e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        } catch (IOException e) {
            Logger.logDebug(e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        } catch (Exception e) {
            Logger.logDebug(e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }


    /**
     * Gets the root directory of the primary external storage, derived from the app-specific
     * files directory by removing its "/Android/data/&lt;package&gt;/files" suffix. From API 30 on
     * an app may not create folders in that root, so the app-specific files directory itself is
     * returned there.
     *
     * @param context
     * @return Returns the root directory of the primary external storage (from API 30 on the
     * app-specific files directory on it) or null.
     */
    public static File getExternalAppDirectory(Context context) {
        File filesDirectory = null;

        try {
            String packageName = context.getPackageName();
            // Example: package "a.b" gives "/Android/data/a.b/files".
            String pathAppendum = "/Android/data/" + packageName + "/files";

            // Requires API level 19 or higher.
            File[] files = context.getExternalFilesDirs(null);

            // From API 30 on, the app-specific files directory itself is used, whatever its path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && files != null && files.length > 0 && files[0] != null) {
                return files[0];
            }

            // files[0] is the app-specific directory on the primary external storage.
            if (files == null || files.length < 1 ||
                    files[0] == null ||
                    !files[0].getAbsolutePath().endsWith(pathAppendum)) {
                return null;
            }

            // Get path of first directory.
            String firstAppDirectoryPath = files[0].getAbsolutePath();

            // Strip the app-specific part to get the storage root.
            String storageRootPath = firstAppDirectoryPath.replaceFirst(pathAppendum, "");

            filesDirectory = new File(storageRootPath);
        }
        catch (Throwable th) {
            Logger.logError(th);
            return null;
        }


        return filesDirectory;
    }


    /**
     * @see #getExternalAppDirectory(Context)
     */
    public static String getExternalAppPath(Context context) {

        String appDirPath = null;
        try {
            appDirPath = FileUtils.getExternalAppDirectory(context).getAbsolutePath();
        }
        catch (Throwable th) {
            Logger.logError(th);
        }

        return appDirPath;
    }

    /**
     * Get the app-specific files directory on the SD card (second external storage).
     *
     * @return The path name of the directory on the SD card.
     * @exception LoadException if the API level is below 19.
     * @exception ValidationException if the SD card is not available.
     * @exception Exception if the path is unexpected.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static final String getSdCardPath(Context context) throws Exception {
        try {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {   // "Requires API level 19 or higher."
                throw new LoadException("This method requires API level 19 or higher.");
            }

            String path = null;

            File[] kitkatExternalDirs = context.getExternalFilesDirs(null);
            // Index 1 is the second storage volume; fewer than two entries or a null entry means
            // no SD card.
            if (kitkatExternalDirs == null || kitkatExternalDirs.length < 2 || kitkatExternalDirs[1] == null) {
                throw new ValidationException("SD card is not available.");
            }

            // The first external memory partition is at index 1 while index 0 is the main emulated memory partition.
            path = kitkatExternalDirs[1].getAbsolutePath();
            if (path == null || path.trim().isEmpty() || !path.startsWith("/")) {
                throw new Exception("ERROR_NOT_FOUND_OR_UNEXPECTED_RESULTS");
            }

            int countChar = countChar(path, '/');
            // At least three slashes are required, e.g. "/storage/XXXX/Android/..." passes, "/a/b"
            // does not.
            if(countChar < 0 || countChar < 3) {
                throw new Exception("ERROR_NOT_FOUND_OR_UNEXPECTED_RESULTS");
            }

            return path;
        }
        catch (Throwable th) {
            Logger.logError(th);
            // Every failure is logged and then rethrown unchanged.
            throw th;
        }
    }


    public static boolean hasSecondaryStorage(Context context) {
        // Calling getExternalFilesDirs needs API level 19.
        File[] files = context.getExternalFilesDirs(null);
        ArrayList<File> elements = new ArrayList<File>();
        for(int i = 0; i < files.length; i++) {
            // Null entries stand for volumes that are unavailable, so they are skipped before
            // counting.
            if(files[i] != null) {
                elements.add(files[i]);
            }
        }

        if(!(elements.size() >= 2)) {
            return false;
        }

        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop a second entry counts as mounted without checking its state.
            return Environment.getExternalStorageState(elements.get(1)).equals(Environment.MEDIA_MOUNTED);
        } else {
            return true;
        }
    }

    /**
     * Verifies if the application can write to SD card by creating and deleting a test folder.
     *
     * @param context
     * @return TRUE if the test folder could be created, FALSE otherwise.
     */
    public static boolean canWriteSdCard(Context context) throws ValidationException, LoadException {
        try {
            String sdCardPath = getSdCardPath(context);
            if(sdCardPath == null) {
                throw new ValidationException("Could not determine application specific directory on SD card");
            } else {
                String strPath =  sdCardPath + "/testdir";
                File testDir = new File(strPath);
                // mkdir returns false when "testdir" already exists, so a leftover folder reports
                // not writable.
                boolean success = testDir.mkdir();
                if (success) {
                    // The delete result is ignored; the test folder may stay behind.
                    testDir.delete();
                    return true;
                } else {
                    return false;
                }
            }
        }
        catch (LoadException ex) {
            Logger.logError(ex);
            throw ex;
        }
        catch (ValidationException ex) {
            Logger.logError(ex);
            throw ex;
        }
        catch (java.lang.SecurityException ex) {
            Logger.logError(ex);
            return false;
        }
        catch (Exception ex) {
            Logger.logError(ex);
            return false;
        }
        catch (Throwable th) {
            Logger.logError(th);
            return false;
        }
    }

}
