/*
 * Holds the metadata of one database: its name, creation time, size in bytes, deck and flashcard
 * counts, and a backup file path. Gson's @SerializedName maps each field to a short JSON key. Gson
 * can build an instance through the no-argument constructor; code can also set every field at once
 * through the long constructor. After that the fields are only read, and getFileName derives a
 * file name from the stored name.
 */
package com.lorvavan.flashcards;

import com.google.gson.annotations.SerializedName;

/**
 * Stores metadata about a database.
 */

public final class DatabaseInfo {

    /**
     * Gson reads and writes this field under this exact key, so renaming the key stops existing
     * JSON that uses the old key from filling the field.
     */
    @SerializedName(value = "bnsh")
    private String databaseName;

    @SerializedName(value = "bctm")
    private long createdTime;

    @SerializedName(value = "dsib")
    private long databaseSizeBytes;

    @SerializedName(value = "ndto")
    private int deckCount;

    @SerializedName(value = "nfto")
    private int flashcardCount;

    @SerializedName(value = "ofpb")
    private String backupFilePath;


    /**
     * Gson can create the object through this constructor and then set the private fields by
     * reflection.
     */
    public DatabaseInfo() {
    }

    /**
     * unusedDeckCount and isDebugBuild are accepted only so the signature matches callers;
     * databaseSizeBytes is the last parameter, not next to createdTime.
     */
    public DatabaseInfo(String databaseName, long createdTime, int deckCount, int flashcardCount, String backupFilePath, int unusedDeckCount, boolean isDebugBuild, long databaseSizeBytes) {
        // Two parameters are accepted and dropped, so the order of parameters here differs from
        // the order of the fields.
        this.databaseName = databaseName;
        this.createdTime = createdTime;

        this.deckCount = deckCount;
        this.flashcardCount = flashcardCount;
        this.backupFilePath = backupFilePath;

        // unusedDeckCount and isDebugBuild are not stored
        this.databaseSizeBytes = databaseSizeBytes;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Appends the extension to the stored name, so "cards" gives "cards.db", and a null name gives
     * "null.db" through string concatenation.
     */
    public String getFileName() {
        return databaseName + ".db";
    }

    public long getDatabaseSizeBytes() {
        return databaseSizeBytes;
    }

    public int getDeckCount() {
        return deckCount;
    }

    public int getFlashcardCount() {
        return flashcardCount;
    }

    public String getBackupFilePath() {
        return backupFilePath;
    }
}
