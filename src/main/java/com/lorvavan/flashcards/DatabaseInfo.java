package com.lorvavan.flashcards;

import com.google.gson.annotations.SerializedName;

/**
 * Stores metadata about a database.
 */

public final class DatabaseInfo {

    /**
     * The serialized key comes from the annotation value, not the field name; renaming the field
     * is safe, but changing the value breaks reading of data already stored.
     */
    @SerializedName(value = "bnsh")
    private String databaseName;

    @SerializedName(value = "bctm")
    private long createdTime;

    @SerializedName(value = "dsib")
    private long lastModified;

    @SerializedName(value = "ndto")
    private int version;

    @SerializedName(value = "nfto")
    private int revision;

    @SerializedName(value = "ofpb")
    private String label;


    public DatabaseInfo() {
    }

    /**
     * beta and isDebugBuild are accepted only so the signature matches callers; lastModified is
     * the last parameter, not next to createdTime.
     */
    public DatabaseInfo(String databaseName, long createdTime, int version, int revision, String label, int beta, boolean isDebugBuild, long lastModified) {
        this.databaseName = databaseName;
        this.createdTime = createdTime;

        this.version = version;
        this.revision = revision;
        this.label = label;

        // beta and isDebugBuild are not stored
        this.lastModified = lastModified;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * The ".db" extension is appended every time, so databaseName must not already end in it.
     */
    public String getFileName() {
        return databaseName + ".db";
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getVersion() {
        return version;
    }

    public int getRevision() {
        return revision;
    }

    public String getLabel() {
        return label;
    }
}
