/*
 * Writes one AuditTable row on each audit() call. It uses an insert registered once by init and
 * borrows it from relapi's pool for each call, so init must run before audit.
 */
package com.adventnet.security.authorization;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.relational.RelationalAPI;

import java.sql.PreparedStatement;
import java.util.Properties;

/**
 * Stores audit records (user, operation, time, status, category) in the
 * AuditTable of conf/SecurityTables.sql.
 */
public class RelationalAuthAuditAPI {
	private RelationalAPI relapi = null;

	/**
	 * Pool ID of the insert; each call fetches the statement by this ID and hands it back.
	 */
	private int preparedStatementForAddToAuditTableID;

	public void init(RelationalAPI relapi) {
		this.relapi = relapi;
		preparedStatementForAddToAuditTableID = relapi.getPreparedStatementID(
				"insert into AuditTable (USERNAME, OPERATION, AUDITTIME, STATUS, CATEGORY) values(?,?,?,?,?)");
	}

	/**
	 * A property that is missing binds as null, and any failure during the fetch, bind or update
	 * is rethrown as AuthorizationException with the cause kept.
	 */
	public void audit(Properties props) throws AuthorizationException {
		PreparedStatementWrapper psDataWrapper = null;
		try {
			psDataWrapper = relapi.fetchPreparedStatement(preparedStatementForAddToAuditTableID);
			PreparedStatement psData = psDataWrapper.getPreparedStatement();
			psData.setString(1, props.getProperty("userName"));
			psData.setString(2, props.getProperty("operation"));
			// Bound as a string, so the caller chooses the time format.
			psData.setString(3, props.getProperty("auditTime"));
			psData.setString(4, props.getProperty("status"));
			psData.setString(5, props.getProperty("category"));
			relapi.executeUpdate(psData);
		} catch (Exception e) {
			throw new AuthorizationException(e.getMessage(), e);
		} finally {
			// Handed back in finally so the pooled statement returns even when binding or the
			// update throws.
			relapi.returnPreparedStatement(psDataWrapper);
		}
	}
}
