package com.lorvavan.flashcards.database;

/**
 * Represents a single user. Currently this class has a one-to-one relation with the SQLite table
 * USER; the password fields are kept as the text that RecordInserter writes.
 */
public class User {
	private Integer id;
	private String firstName;
	private String lastName;
	private String email;
	private String loginName;
	private String password;
	private String passwordSk;
	private String passwordHint;
	private String timeZone;
	private String reserved;

	public User(Integer id, String firstName, String lastName, String email, String loginName,
			String password, String passwordSk, String passwordHint, String timeZone, String reserved) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.loginName = loginName;
		this.password = password;
		this.passwordSk = passwordSk;
		this.passwordHint = passwordHint;
		this.timeZone = timeZone;
		this.reserved = reserved;
	}

	public Integer getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPassword() {
		return password;
	}

	public String getPasswordSk() {
		return passwordSk;
	}

	public String getPasswordHint() {
		return passwordHint;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public String getReserved() {
		return reserved;
	}
}
