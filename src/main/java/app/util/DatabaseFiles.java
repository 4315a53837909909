package app.util;

import android.content.ContextWrapper;

import java.io.File;

public class DatabaseFiles {


    /**
     * Get the database file in our app.
     *
     * @return The database file. Null when database does not exist or error.
     */
    public static File getDatabaseFile(ContextWrapper contextWrapper) {
        // Throwable is caught, so even an Error from the lookup yields null instead of
        // propagating.
        try {
            File databaseFile = contextWrapper.getDatabasePath("flashcards.db");

            // A missing file counts the same as a failed lookup: callers get null in both cases.
            if(databaseFile == null || !databaseFile.exists())
            {
                return null;
            }
            return databaseFile;
        }
        catch (Throwable th) {
            Logger.logError(th);
            return null;
        }
    }


    /**
     * True only for an existing regular file; a directory with that name counts as absent, and any
     * exception gives false.
     */
    public static boolean databaseExists(ContextWrapper contextWrapper, String databaseName) {
        try {
            File databaseFile = contextWrapper.getDatabasePath(databaseName);
            return databaseFile != null && databaseFile.exists() && !databaseFile.isDirectory();
        }
        catch (Exception ex) {
            Logger.logError(ex);
            return false;
        }
    }


    /**
     * Get the size in megabytes of the database file in our app.
     *
     * @return The size in MB as a Double type or null on error.
     */
    public static Double getDatabaseSize(ContextWrapper contextWrapper) {
        try {
            File databaseFile = contextWrapper.getDatabasePath("flashcards.db");

            // Make sure the file exists and is a file, not a folder
            if(databaseFile == null || !databaseFile.exists() || databaseFile.isDirectory())
            {
                return null;
            }

            long fileSize = databaseFile.length();
            if(fileSize == 0) {
                Logger.logDebug("WARNING: Querying file size of default database file returned 0L. Could be a special case.");
            }

            // Rounded to at most two decimals, so a tiny file can report 0.0 MB.
            return NumberFormatter.bytesToMegabytes(fileSize);
        }
        catch (Exception ex) {
            Logger.logError(ex);
            return null;
        }
    }
}
