/*
 * Checks that NmsUtil.isFreshStart creates the security tables from conf/SecurityTables.sql on an
 * empty database and reports a fresh start only once. The test points the static PureUtils.rootDir
 * and NmsUtil.relapi at a temporary root and an in-memory H2 database, and puts both back in
 * finally.
 */
package com.adventnet.nms.store.relational;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FreshStartTest {
	@TempDir
	Path root;

	@Test
	void tablesAreCreatedOnceOnAnEmptyDatabase() throws Exception {
		// Both fields are static and shared with other tests, so they are saved here and restored
		// below.
		String savedRootDir = PureUtils.rootDir;
		RelationalAPI savedRelapi = NmsUtil.relapi;
		Files.createDirectories(root.resolve("conf"));
		Files.copy(Paths.get("conf", "SecurityTables.sql"), root.resolve("conf").resolve("SecurityTables.sql"));
		// The trailing separator is kept because rootDir is used as a path prefix.
		PureUtils.rootDir = root.toString() + File.separator;
		try {
			Properties params = new Properties();
			params.setProperty("DRIVER", "org.h2.Driver");
			// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its connections close,
			// so the second RelationalAPI sees the same tables.
			params.setProperty("URL", "jdbc:h2:mem:FreshStartTest;DB_CLOSE_DELAY=-1");
			NmsUtil.relapi = new RelationalAPI(params);
			assertTrue(NmsUtil.isFreshStart());
			PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select count(*) from UserConfTable");
			ResultSet rs = NmsUtil.relapi.executeQuery(ps);
			assertTrue(rs.next());
			// The tables exist, and the user table starts with zero rows.
			assertEquals(0, rs.getInt(1));
			ps.close();

			// A new API object on the same database must now find the tables and report no fresh
			// start.
			NmsUtil.relapi = new RelationalAPI(params);
			assertFalse(NmsUtil.isFreshStart());
		} finally {
			PureUtils.rootDir = savedRootDir;
			NmsUtil.relapi = savedRelapi;
		}
	}
}
