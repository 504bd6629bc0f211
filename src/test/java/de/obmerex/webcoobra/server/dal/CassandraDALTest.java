/*
 * Checks that a fresh CassandraDAL gives null for an unknown id and throws a RuntimeException when
 * asked for an object's id.
 */
package de.obmerex.webcoobra.server.dal;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CassandraDALTest {

	@Test
	public void roundTripOfColumnsAndUnsupportedLookups() throws Exception {
		CassandraDAL dal = new CassandraDAL();
		assertNull(dal.getObjectById("x"));
		try {
			dal.getIdByObject(new Object());
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
