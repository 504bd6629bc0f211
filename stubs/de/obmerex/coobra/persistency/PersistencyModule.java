package de.obmerex.coobra.persistency;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.Repository;
import de.obmerex.coobra.transactions.TransactionEntry;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for de.obmerex.coobra: keeps the entries of a repository in their order; subclasses
 * read and write them somewhere.
 */
public abstract class PersistencyModule
{
   protected Repository repository;

   protected final List<TransactionEntry> entries = new ArrayList<TransactionEntry>();

   private final Map<TransactionEntry, Integer> positions = new IdentityHashMap<TransactionEntry, Integer>();

   public void setRepository(Repository repository)
   {
      this.repository = repository;
   }

   public abstract void open(boolean readOnly);

   public void flush()
   {
   }

   public void close()
   {
      flush();
   }

   /**
    * Appends an entry; x is not used.
    */
   public synchronized void send(TransactionEntry entry, Object x)
   {
      append(entry);
   }

   private void append(TransactionEntry entry)
   {
      positions.put(entry, entries.size());
      entries.add(entry);
   }

   public synchronized TransactionEntry receiveFirst()
   {
      return entries.isEmpty() ? null : entries.get(0);
   }

   /**
    * The entry after the given one; after null, the first; null at the end.
    */
   public synchronized TransactionEntry receiveNext(TransactionEntry entry)
   {
      if (entry == null)
      {
         return receiveFirst();
      }
      Integer position = positions.get(entry);
      return position == null || position + 1 >= entries.size() ? null : entries.get(position + 1);
   }

   /**
    * Adds the change of a line read, if it holds one.
    */
   protected synchronized void load(String line)
   {
      Change change = Change.parse(line, repository);
      if (change != null)
      {
         append(change);
      }
   }
}
