package com.adventnet.security.authorization;

/**
 * Authorization data handed to RelationalAuthData.executetheStatements.
 */
public class AuthorizationData {
	/**
	 * This is set only from within this package; the class has no setter.
	 */
	int operationType;

	/** 1 includes the operation in the view, 0 excludes it. */
	public int getOperationType() {
		return operationType;
	}
}
