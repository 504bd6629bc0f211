package de.obmerex.webcoobra.server.dal;

import com.google.common.collect.Lists;

import de.obmerex.webcoobra.client.dal.DatabaseAbstractionLayer;

import fujaba.web.runtime.client.ICObject;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import junit.framework.Assert;

import org.softao.jassandra.ByteArray;
import org.softao.jassandra.Column;
import org.softao.jassandra.ConsistencyLevel;
import org.softao.jassandra.DriverManager;
import org.softao.jassandra.IColumn;
import org.softao.jassandra.IColumnFamily;
import org.softao.jassandra.IConnection;
import org.softao.jassandra.ICriteria;
import org.softao.jassandra.IKeySpace;
import org.softao.jassandra.JassandraException;

public class CassandraDAL implements DatabaseAbstractionLayer {
	public static final String UTF8 = "UTF8";

	@Override
	public void add(String id, ICObject obj) {
	}

	@Override
	public void del(String id, ICObject obj) {
	}
	
    @Override
	public ICObject getObjectById(String objectId) {
		// Cassandra does not support getObject by ID
		return null;
	}

	@Override
	public String getIdByObject(Object obj) {
		throw new RuntimeException("getObjectById is not supportet by Cassandra");
	}
	
	String keyspace = "Keyspace1";
	String columnFamily = "Standard2";
	String keyUserID = "1";

	String server = "localhost";
	int port = 9160;

	public CassandraDAL() throws JassandraException {
		String userName = "jsmith";
		Properties info = new Properties();
		info.put("jassandra.consistencyLevel",
				ConsistencyLevel.ONE.toString());
		IConnection connection = DriverManager.getConnection(
				"thrift://" + server + ":" + port, info);

		try {
			IKeySpace keySpace = connection.getKeySpace(this.keyspace);
			IColumnFamily cf = keySpace.getColumnFamily(this.columnFamily);

			// The timestamp to store with the column value. The behaviour of
			// the timestamp is defined by the data store
			long ts = System.currentTimeMillis();

			// Insert multiple columns for the same row
			ByteArray firstNameName = ByteArray.ofASCII("first");
			ByteArray lastNameName = ByteArray.ofASCII("last");
			ByteArray ageName = ByteArray.ofASCII("age");

			ByteArray lastNameValue = ByteArray.ofUTF8("Smith");

			// Add the first name, last name and age as three columns for the same row
			IColumn colFirst = new Column(firstNameName,
					ByteArray.ofUTF8("John"), ts);
			cf.insert(userName, colFirst);
			IColumn colLast = new Column(lastNameName, lastNameValue, ts);
			cf.insert(userName, colLast);
			IColumn colAge = new Column(ageName, ByteArray.ofLong(42), ts);
			cf.insert(userName, colAge);

			// Now retrieve the columns from age to last name
			ICriteria criteria = cf.createCriteria();
			criteria.keyList(Lists.newArrayList(userName))
					.columnRange(ageName, lastNameName, 10);
			Map<String, List<IColumn>> res = criteria.select();

			// This will contain 3 columns
			List<IColumn> columns = res.get(userName);
			Assert.assertEquals(3, columns.size());

			// And Assert that the last name matches
			Assert.assertEquals(lastNameValue, columns.get(2).getValue());

			// Delete the first name value
			cf.delete(userName, colFirst);

			// And check two are left
			res = criteria.select();
			Assert.assertEquals(2, res.get(userName).size());

			// Count the remaining columns
			criteria = cf.createCriteria();
			criteria.keyList(Lists.newArrayList(userName));
			int number = criteria.count();
			Assert.assertEquals(2, number);

		} finally {
			connection.close();
		}
	}


}
