package de.obmerex.coobra.persistency;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.transactions.TransactionEntry;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for de.obmerex.coobra: a repository file. It holds named header lines
 * ("h;&lt;name&gt;;&lt;key&gt;;&lt;value&gt;;...", a value "-" for null, else "v:" and the escaped
 * text) and the change lines, in the order they were sent.
 */
public class FilePersistencyModule extends PersistencyModule
{
   private final File file;

   private final Map<String, Map<String, String>> headers = new LinkedHashMap<String, Map<String, String>>();

   private final StringBuilder unwritten = new StringBuilder();

   private boolean readOnly;

   public FilePersistencyModule(File file)
   {
      this.file = file;
   }

   /**
    * Loads the file; for writing, one that does not exist is created.
    */
   @Override
   public void open(boolean readOnly)
   {
      this.readOnly = readOnly;
      try
      {
         if (!file.exists() && !readOnly)
         {
            file.createNewFile();
         }
         for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
         {
            if (line.startsWith("h;"))
            {
               readHeaderLine(line);
            }
            else
            {
               load(line);
            }
         }
      }
      catch (IOException e)
      {
         throw new PersistencyException("can't open " + file, e);
      }
   }

   private void readHeaderLine(String line)
   {
      String[] t = line.split(";", -1);
      Map<String, String> props = new LinkedHashMap<String, String>();
      for (int i = 2; i + 1 < t.length; i += 2)
      {
         props.put(Change.unescape(t[i]), "-".equals(t[i + 1]) ? null : Change.unescape(t[i + 1].substring(2)));
      }
      headers.put(Change.unescape(t[1]), props);
   }

   @Override
   public synchronized void send(TransactionEntry entry, Object x)
   {
      if (readOnly)
      {
         throw new PersistencyException(file + " is open read-only", null);
      }
      super.send(entry, x);
      unwritten.append(entry).append('\n');
   }

   /**
    * Appends the entries sent since the last flush to the file.
    */
   @Override
   public synchronized void flush()
   {
      if (unwritten.length() > 0)
      {
         write(unwritten.toString(), StandardOpenOption.APPEND);
         unwritten.setLength(0);
      }
   }

   /**
    * Sets the header of that name and writes the whole file anew.
    */
   public synchronized void writeHeader(Map<String, String> props, String name) throws IOException
   {
      headers.put(name, new LinkedHashMap<String, String>(props));
      StringBuilder text = new StringBuilder();
      for (Map.Entry<String, Map<String, String>> header : headers.entrySet())
      {
         text.append("h;").append(Change.escape(header.getKey())).append(';');
         for (Map.Entry<String, String> prop : header.getValue().entrySet())
         {
            String value = prop.getValue();
            text.append(Change.escape(prop.getKey())).append(';')
                  .append(value == null ? "-" : "v:" + Change.escape(value)).append(';');
         }
         text.append('\n');
      }
      for (TransactionEntry entry : entries)
      {
         text.append(entry).append('\n');
      }
      write(text.toString(), StandardOpenOption.TRUNCATE_EXISTING);
      unwritten.setLength(0);
   }

   /**
    * @throws EOFException where the file is empty
    * @throws StreamCorruptedException where no header has that name
    */
   public synchronized Map<String, String> readHeader(String name) throws IOException
   {
      if (file.length() == 0)
      {
         throw new EOFException(file + " is empty");
      }
      Map<String, String> props = headers.get(name);
      if (props == null)
      {
         throw new StreamCorruptedException("no header " + name + " in " + file);
      }
      return new LinkedHashMap<String, String>(props);
   }

   private void write(String text, StandardOpenOption mode)
   {
      try
      {
         Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.WRITE, mode);
      }
      catch (IOException e)
      {
         throw new PersistencyException("can't write " + file, e);
      }
   }
}
