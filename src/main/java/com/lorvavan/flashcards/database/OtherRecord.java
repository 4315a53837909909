package com.lorvavan.flashcards.database;

/**
 * Represents the row of the SQLite table OTHER, which holds the database schema version.
 */
public class OtherRecord {
	private Integer id;
	private Integer dbSchemaVersion;
	private String reserved01;
	private String reserved02;
	private String reserved03;

	public OtherRecord(Integer id, Integer dbSchemaVersion, String reserved01, String reserved02, String reserved03) {
		this.id = id;
		this.dbSchemaVersion = dbSchemaVersion;
		this.reserved01 = reserved01;
		this.reserved02 = reserved02;
		this.reserved03 = reserved03;
	}

	public Integer getId() {
		return id;
	}

	public Integer getDbSchemaVersion() {
		return dbSchemaVersion;
	}

	public String getReserved01() {
		return reserved01;
	}

	public String getReserved02() {
		return reserved02;
	}

	public String getReserved03() {
		return reserved03;
	}
}
