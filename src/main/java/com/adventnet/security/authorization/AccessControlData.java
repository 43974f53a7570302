/*
 * Holds one security-data row in package-private fields, which code in this package sets directly,
 * and exposes them only through getters. The eight insertInto flags choose the tables the row goes
 * into; the other fields carry the column values.
 */
package com.adventnet.security.authorization;

import java.util.Properties;

/**
 * One row of the security data: the tables it goes into and the values of
 * their columns, as RelationalAuthData.executetheStatements inserts them.
 */
public class AccessControlData extends AuthorizationData {
	/**
	 * One flag per target table; nothing here stops several from being true for one row, and each
	 * is read back by its ifInsertInto getter.
	 */
	boolean insertIntoUserPassword;
	boolean insertIntoUserGroup;
	boolean insertIntoViewGroup;
	boolean insertIntoViewProps;
	boolean insertIntoViewOperTable;
	boolean insertIntoOperTreeTable;
	boolean insertIntoNamedAuthTable;
	boolean insertIntoUserConf;

	/**
	 * These fields have no setters, so only code with package access assigns them; unset strings
	 * read back as null.
	 */
	String userName;
	String password;
	String ownerName;
	String groupName;
	String authorizedViewName;
	/**
	 * getAuthorizedViewProperties returns this same object, so a caller's changes to it show in
	 * this row.
	 */
	Properties authorizedViewProperties;
	String operationName;
	String parentOperationName;
	String childOperationName;
	int isLeafNode;
	String namedViewName;
	String status;
	/**
	 * These numbers carry no unit here and are returned as stored; a value never assigned reads
	 * back as 0.
	 */
	long passwdExpiryTime;
	long userExpiryTime;
	int passwdAge;
	int userAge;

	public boolean ifInsertIntoUserPassword() {
		return insertIntoUserPassword;
	}

	public boolean ifInsertIntoUserGroup() {
		return insertIntoUserGroup;
	}

	public boolean ifInsertIntoViewGroup() {
		return insertIntoViewGroup;
	}

	public boolean ifInsertIntoViewProps() {
		return insertIntoViewProps;
	}

	public boolean ifInsertIntoViewOperTable() {
		return insertIntoViewOperTable;
	}

	public boolean ifInsertIntoOperTreeTable() {
		return insertIntoOperTreeTable;
	}

	public boolean ifInsertIntoNamedAuthTable() {
		return insertIntoNamedAuthTable;
	}

	public boolean ifInsertIntoUserConf() {
		return insertIntoUserConf;
	}

	public String getUserName() {
		return userName;
	}

	/** The one-way text of the password. */
	public String getPassword() {
		return password;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getAuthorizedViewName() {
		return authorizedViewName;
	}

	public Properties getAuthorizedViewProperties() {
		return authorizedViewProperties;
	}

	public String getOperationName() {
		return operationName;
	}

	public String getParentOperationName() {
		return parentOperationName;
	}

	public String getChildOperationName() {
		return childOperationName;
	}

	public int getIsLeafNode() {
		return isLeafNode;
	}

	public String getNamedViewName() {
		return namedViewName;
	}

	public String getStatus() {
		return status;
	}

	public long getPasswdExpiryTime() {
		return passwdExpiryTime;
	}

	public long getUserExpiryTime() {
		return userExpiryTime;
	}

	public int getPasswdAge() {
		return passwdAge;
	}

	public int getUserAge() {
		return userAge;
	}
}
