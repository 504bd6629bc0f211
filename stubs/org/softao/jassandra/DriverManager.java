package org.softao.jassandra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for org.softao.jassandra (the Cassandra client), kept in memory: 
 * opens connections to one store per url, which lives as long as the JVM.
 */
public class DriverManager
{
   private static final Map<String, Map<String, Map<String, TreeMap<ByteArray, IColumn>>>> STORES =
         new HashMap<String, Map<String, Map<String, TreeMap<ByteArray, IColumn>>>>();

   public static synchronized IConnection getConnection(String url, Properties info) throws JassandraException
   {
      if (url == null || !url.startsWith("thrift://"))
      {
         throw new JassandraException("unsupported url: " + url);
      }
      Map<String, Map<String, TreeMap<ByteArray, IColumn>>> store = STORES.get(url);
      if (store == null)
      {
         store = new HashMap<String, Map<String, TreeMap<ByteArray, IColumn>>>();
         STORES.put(url, store);
      }
      return new Connection(store);
   }

   private static class Connection implements IConnection
   {
      private final Map<String, Map<String, TreeMap<ByteArray, IColumn>>> store;
      private boolean closed;

      Connection(Map<String, Map<String, TreeMap<ByteArray, IColumn>>> store)
      {
         this.store = store;
      }

      /**
       * Any key space or column family name is accepted here, and a family's rows are created on
       * first use. A Cassandra cluster instead answers names that its schema does not define with
       * an error.
       */
      public IKeySpace getKeySpace(final String keySpace) throws JassandraException
      {
         check();
         return new IKeySpace()
         {
            public IColumnFamily getColumnFamily(String name) throws JassandraException
            {
               check();
               return new ColumnFamily(keySpace + "/" + name);
            }
         };
      }

      public void close()
      {
         closed = true;
      }

      void check() throws JassandraException
      {
         if (closed)
         {
            throw new JassandraException("connection closed");
         }
      }

      private Map<String, TreeMap<ByteArray, IColumn>> rows(String family)
      {
         synchronized (store)
         {
            Map<String, TreeMap<ByteArray, IColumn>> rows = store.get(family);
            if (rows == null)
            {
               rows = new HashMap<String, TreeMap<ByteArray, IColumn>>();
               store.put(family, rows);
            }
            return rows;
         }
      }

      private class ColumnFamily implements IColumnFamily
      {
         private final String family;

         ColumnFamily(String family)
         {
            this.family = family;
         }

         public void insert(String rowKey, IColumn column) throws JassandraException
         {
            check();
            synchronized (store)
            {
               TreeMap<ByteArray, IColumn> row = rows(family).get(rowKey);
               if (row == null)
               {
                  row = new TreeMap<ByteArray, IColumn>();
                  rows(family).put(rowKey, row);
               }
               IColumn old = row.get(column.getName());
               if (old == null || old.getTimestamp() <= column.getTimestamp())
               {
                  row.put(column.getName(), column);
               }
            }
         }

         /**
          * The column is removed outright, whatever its timestamp. Cassandra instead keeps a
          * deletion marker with a timestamp, so a later insert with an older timestamp stays
          * hidden there, while here it comes back.
          */
         public void delete(String rowKey, IColumn column) throws JassandraException
         {
            check();
            synchronized (store)
            {
               TreeMap<ByteArray, IColumn> row = rows(family).get(rowKey);
               if (row != null)
               {
                  row.remove(column.getName());
               }
            }
         }

         public ICriteria createCriteria()
         {
            return new Criteria();
         }

         private class Criteria implements ICriteria
         {
            private List<String> keys = new ArrayList<String>();
            private ByteArray from;
            private ByteArray to;
            private int count = Integer.MAX_VALUE;

            public ICriteria keyList(List<String> keys)
            {
               this.keys = keys;
               return this;
            }

            public ICriteria columnRange(ByteArray from, ByteArray to, int count)
            {
               this.from = from;
               this.to = to;
               this.count = count;
               return this;
            }

            public Map<String, List<IColumn>> select() throws JassandraException
            {
               check();
               Map<String, List<IColumn>> result = new LinkedHashMap<String, List<IColumn>>();
               synchronized (store)
               {
                  for (String key : keys)
                  {
                     List<IColumn> columns = new ArrayList<IColumn>();
                     TreeMap<ByteArray, IColumn> row = rows(family).get(key);
                     if (row != null)
                     {
                        NavigableMap<ByteArray, IColumn> range = row;
                        if (from != null)
                        {
                           range = range.tailMap(from, true);
                        }
                        if (to != null)
                        {
                           range = range.headMap(to, true);
                        }
                        for (IColumn column : range.values())
                        {
                           if (columns.size() < count)
                           {
                              columns.add(column);
                           }
                        }
                     }
                     result.put(key, columns);
                  }
               }
               return result;
            }

            public int count() throws JassandraException
            {
               int n = 0;
               for (List<IColumn> columns : select().values())
               {
                  n += columns.size();
               }
               return n;
            }
         }
      }
   }
}
