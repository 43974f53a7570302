/*
 * Holds one PreparedStatement fixed at construction and returns that same object on every call,
 * neither opening nor closing it.
 */
package com.adventnet.management.transaction;

import java.sql.PreparedStatement;

/**
 * A prepared statement handed out by RelationalAPI.fetchPreparedStatement.
 */
public class PreparedStatementWrapper {
	private final PreparedStatement statement;

	public PreparedStatementWrapper(PreparedStatement statement) {
		this.statement = statement;
	}

	public PreparedStatement getPreparedStatement() {
		return statement;
	}
}
