package de.obmerex.coobra.persistency;

import de.obmerex.coobra.transactions.TransactionEntry;

/**
 * Stand-in for de.obmerex.coobra: a change stream held in a string. Opened read-only it parses
 * what was appended; opened for writing it writes one line an entry sent.
 */
public class StringPersistencyModule extends PersistencyModule
{
   private final StringBuilder text;

   private boolean readOnly = true;

   public StringPersistencyModule()
   {
      this(256);
   }

   public StringPersistencyModule(int capacity)
   {
      text = new StringBuilder(capacity);
   }

   public void appendInput(String input)
   {
      text.append(input);
   }

   @Override
   public void open(boolean readOnly)
   {
      this.readOnly = readOnly;
      if (readOnly)
      {
         for (String line : text.toString().split("\n"))
         {
            load(line);
         }
      }
   }

   @Override
   public synchronized void send(TransactionEntry entry, Object x)
   {
      super.send(entry, x);
      if (!readOnly)
      {
         text.append(entry).append('\n');
      }
   }

   @Override
   public String toString()
   {
      return text.toString();
   }
}
