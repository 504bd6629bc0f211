package de.obmerex.webcoobra.client.changestream;

import de.obmerex.webcoobra.client.CoobraRoot;
import de.obmerex.webcoobra.client.ModelRoot;

import fujaba.web.runtime.client.CollectionChangeEvent;
import fujaba.web.runtime.client.ICObject;
import fujaba.web.runtime.client.MapChangeEvent;
import fujaba.web.runtime.client.PropertyChangeEvent;

import java.util.List;

/**
 * Encodes local changes as ';'-separated lines for the server and applies incoming lines. c1
 * creates an object, c2 deletes one and c3 changes a property.
 */
public class StdChangeStream implements Decoder, Encoder {
   /**
    * Character marking the start of a transaction.
    */
   private static final char LINE_MARKER_TRANSACTION = 't';

   /**
    * Character marking the start of a valid or undone change.
    */
   private static final char LINE_MARKER_CHANGE = 'c';

   /**
    * Character marking the start of an undone change.
    */
   private static final char LINE_MARKER_CHANGE_UNDONE = 'u';

   /**
    * Character marking the end of a valid or undone change.
    */
   private static final char LINE_MARKER_CHANGE_NEXT = 'x';

   /**
    * Character marking a change which was undone.
    */
   private static final char LINE_MARKER_CHANGE_PREVIOUS = 'v';

   /**
    * Character marking the end of a change stream file.
    */
   private static final char LINE_MARKER_EOF = ']';

   /**
    * Character marking the start of an unresolved conflict.
    */
   private static final char LINE_MARKER_CONFLICT_START = '<';

   /**
    * Character marking the end of a local change and the start of a remote
    * change in an unresolved conflict.
    */
   private static final char LINE_MARKER_CONFLICT_MID = '=';

   /**
    * Character marking the end of a remote change in an unresolved conflict.
    */
   private static final char LINE_MARKER_CONFLICT_END = '>';

   /**
    * Character marking a comment line of the change stream file.
    */
   protected static final char LINE_MARKER_COMMENT = '#';

   /**
    * Character marking the header line of the change stream file.
    */
   protected static final char LINE_MARKER_HEADER = 'h';

   /**
    * Character delimiting tokens within a change line.
    */
   private static final char SEPARATOR_CHAR = ';';

   /**
    * Character delimiting the client id and the object number in a Coobra ID.
    */
   private static final char ID_SEPARATION_CHARACTER = '#';

   /**
    * Characters for Hex dump.
    */
   private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

   /**
    * Will be used for datahandlings.
    */
   CoobraRoot coobraRootInstance;
   /**
    * Needed, because this class will be used for every Repository so it is
    * possible to distinguish them.
    */
   String repositoryName = "";

   /**
    * Just store coobraRoot Instance in an internal variable.
    * 
    * @param coobraRoot
    */
   public StdChangeStream(CoobraRoot coobraRoot, String newRepositoryName) {
      this.coobraRootInstance = coobraRoot;
      this.repositoryName = newRepositoryName;
   }

   /**
    * Takes a local value and encodes it according to the protocol. Do not use
    * for values which refer to other objects or null.
    * 
    * @param value
    *           the value to be encoded
    * @return the encoded value
    */
   public String encodeString(String value) {
      // The backslash is escaped first so that the backslashes added below are not escaped again.
      // Example: "a;b" becomes "a\sb", and "\" becomes "\/".
      value = value.replace("\\", "\\/"); // empty escape sequence
      value = value.replace("\n", "\\n"); // LF character
      value = value.replace("\r", "\\r"); // CR character
      value = value.replace("\t", "\\t"); // TAB character
      value = value.replace(";", "\\s"); // separator character
      return value;
   }

   /**
    * Takes a value from the change stream and decodes it according to the
    * protocol. Do not use for values which refer to other objects or null.
    * 
    * @param value
    *           the value to be decoded
    * @return the decoded value
    */
   public String decodeString(String value) {
      // "\/" is restored last. Original backslash-n is encoded as "\/n". Restoring "\/" first
      // would yield "\n", which the next step would wrongly turn into a line feed.
      value = value.replace("\\n", "\n"); // LF character
      value = value.replace("\\r", "\r"); // CR character
      value = value.replace("\\t", "\t"); // TAB character
      value = value.replace("\\s", ";"); // separator character
      value = value.replace("\\/", "\\"); // empty escape sequence
      return value;
   }

   @Override
   public void newObject(ICObject newObject) {
      String ctrChange;
      String fullClassName;
      String id;
      int index;

      // 1. inform sharedObject-listeners
      PropertyChangeEvent evt = new PropertyChangeEvent(this.coobraRootInstance, "sharedObjects", null, newObject);
      // Listeners are informed and coobraRoot is registered as a property listener before the
      // check below, so remotely created objects get this too. Only sending is skipped.
      this.coobraRootInstance.getPropertyChangeSupport().firePropertyChange(evt);
      newObject.addPropertyChangeListener(this.coobraRootInstance);
      if (this.coobraRootInstance.isApplyingChanges()) {
         // if we are applying changes, do not send any change to the server
         // (the change listener takes care of newly created objects)
         return;
      }

      // construct ctrChange
      ctrChange = "c1;;v::";

      // write type info
      fullClassName = newObject.getClass().getName();
      ctrChange += fullClassName + ';';

      // create coobra id
      index = this.coobraRootInstance.getNextObjectNo();
      // The id is the session id, '#', then the object number in hex with the least significant
      // digit first. Example: 26 (0x1A) gives "s#A1" for session "s". A number of 0 or less adds
      // no digits.
      id = CoobraRoot.getSessionId() + ID_SEPARATION_CHARACTER;
      while (index > 0) {
         id += HEX_CHARS[index & 15];
         index >>= 4;
      }
      // Incremented after use, so the next object gets a new number.
      this.coobraRootInstance.incrementNextObjectNo();

      // add the coobra id to the dal
      // this must be done really soon, so that we are prepared to receive
      // changes containing the new id.
      this.coobraRootInstance.getDAL().add(id, newObject);

      // add id and fieldContent to ctrChange
      ctrChange += "i:" + id + ';' + "-" + ';' + "-" + ';' + "\n";

      // send the ctrChange to the server
      this.coobraRootInstance.sendChangeToServer(ctrChange, this.repositoryName,
            // pass the commit callback of the new object as the commit callback
            // for the ctrChange
            new AsyncCallbackAdapter(newObject.getCommitCallback()));
   }

   @Override
   public void remObject(ICObject oldObject) {
      String ctrChange;
      String id;

      // 1. inform sharedObject-listeners
      PropertyChangeEvent evt = new PropertyChangeEvent(this.coobraRootInstance, "sharedObjects", oldObject, null);
      this.coobraRootInstance.getPropertyChangeSupport().firePropertyChange(evt);
      // Deletions received from the server still notify listeners above but are not sent back.
      if (this.coobraRootInstance.isApplyingChanges()) {
         // if we are applying changes, do not send any change to the server
         // (the change listener takes care of deleted objects)
         return;
      }

      // construct ctrChange
      ctrChange = "c2;;";

      // get the coobra id
      id = this.coobraRootInstance.getDAL().getIdByObject(oldObject);

      // remove the coobra id from the dal
      this.coobraRootInstance.getDAL().del(id, oldObject);

      // add id and fieldContent to ctrChange
      ctrChange += "i:" + id + ';' + "-" + ';' + "-" + ';' + "-" + ';' + "-" + ';' + "-" + ';' + "\n";

      // send the ctrChange to the server
      this.coobraRootInstance.sendChangeToServer(ctrChange, this.repositoryName,
            // pass the commit callback of the old object as the commit
            // callback for the ctrChange
            new AsyncCallbackAdapter(oldObject.getCommitCallback()));
   }

   @Override
   public void propertyChanged(PropertyChangeEvent evt) {
      String ctrChange;
      Object source;
      Object newValue;
      Object oldValue;
      String id;
      String attrName;
      String modifier;
      String transaction;
      Object key = null;

      // Nothing is sent while remote changes are applied, so they are not echoed back.
      if (this.coobraRootInstance.isApplyingChanges()) {
         // if we are applying changes, do not send any change to the server
         return;
      }

      // construct ctrChange
      // get source object and field name
      source = evt.getSource();
      id = this.coobraRootInstance.getDAL().getIdByObject(source);
      attrName = evt.getPropertyName();
      // analyze the event object
      newValue = evt.getNewValue();
      oldValue = evt.getOldValue();
      modifier = "";
      // handle MapEntry events - add key to the ctrChange
      if (evt instanceof MapChangeEvent<?, ?>) {
         final MapChangeEvent<?, ?> e = (MapChangeEvent<?, ?>) evt;
         key = e.getKey();
      }
      // handle Collection events - TODO
      if (evt instanceof CollectionChangeEvent<?>) {
         final CollectionChangeEvent<?> e = (CollectionChangeEvent<?>) evt;
         // TODO: alle möglichen Kombinationen abdecken
      }
      // currently we have no transaction
      transaction = "-";

      // Layout: c3;modifier;i:id;attr;new;old;key;transaction, which matches tokens 2, 3, 4, 6 and
      // 7 in applyLine. The modifier is always empty here and the transaction is "-".
      ctrChange = "c3;" + modifier + ';' + "i:" + id + ';' + attrName +
      // append the field content
      ';' + encodeValue(newValue) + ';' + encodeValue(oldValue) + ';' + encodeValue(key)
      // append the transaction info
            + ';' + transaction + ';' + "\n";

      // send the ctrChange to the server
      this.coobraRootInstance.sendChangeToServer(ctrChange, this.repositoryName,
            // pass the commit callback of the source object of the property
            // change event as the commit callback for the ctrChange
            new AsyncCallbackAdapter(((ICObject) evt.getSource()).getCommitCallback()));
   }

   /**
    * Null becomes "-" and an object known to the DAL becomes "i:<id>". Anything else becomes
    * "v:<class>:<escaped toString>", e.g. Integer 5 becomes "v:java.lang.Integer:5".
    */
   public String encodeValue(Object newValue) {
      String value = "";
      String newId;
      if (newValue != null) {
         newId = this.coobraRootInstance.getDAL().getIdByObject(newValue);
         if (newId != null) {
            // already known Object
            value = "i:" + newId;
         } else {
            // new primitive Object - expensive in coobra file
            value = "v:" + newValue.getClass().getName() + ":" + encodeString(newValue.toString());
         }
      } else {
         value = "-";
      }
      return value;
   }

   @Override
   public void applyChanges(String result) {
      String[] lineArray;
      String line;
      int i;

      // An empty result returns without counting a change and without calling changesApplied.
      if ("".equals(result)) {
         return;
      }

      try {
         // do not send any answers to the server
         // do not inform property change listeners about changes
         this.coobraRootInstance.setApplyingChanges(true);

         // Lines are applied in order. split drops trailing empty strings.
         lineArray = result.split("\n");

         i = 0;
         while (i < lineArray.length) {
            line = lineArray[i];

            applyLine(line);

            i++;
         }

         // Counted once per batch, and only when every line applied without an exception.
         // Otherwise the rest of the batch is skipped, but changesApplied still runs.
         this.coobraRootInstance.lastRetrievedChangeNumber++;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // send answers again
         // inform property change listeners
         this.coobraRootInstance.setApplyingChanges(false);
      }

      this.coobraRootInstance.changesApplied();
   }

   private void applyLine(String line) {
      String objId;
      String attrName;
      String className;
      String newValue;
      String key;
      String transaktion;
      String[] tokenArray;
      ICObject obj;

      // Escaped values never contain ';', because encodeString writes it as "\s". Trailing empty
      // tokens are dropped by split.
      tokenArray = line.split(SEPARATOR_CHAR + "");

      if ("c1".equals(tokenArray[0])) {
         // 1.) Add Object
         objId = tokenArray[3];
         // Strips the "i:" prefix.
         objId = objId.substring(2);

         obj = this.coobraRootInstance.getDAL().getObjectById(objId);
         // An id already in the DAL, such as one this client created (newObject adds it before
         // sending), is only acknowledged.
         if (obj != null) {
            // object already exists
            this.coobraRootInstance.lineApplied(line);
            return;
         }

         className = tokenArray[2];
         className = className.substring(3);

         try {
            ModelRoot.get();
            final List<Object> arrayList = ModelRoot.createObject(className);
            // Takes the first listener's object. If no listener creates one, get(0) throws, the
            // exception is printed, the object stays unregistered, and the line is still
            // acknowledged.
            obj = (ICObject) arrayList.get(0);
            this.coobraRootInstance.getDAL().add(objId, obj);
            this.coobraRootInstance.addToSharedObjects(obj);
         } catch (Exception e) {
            e.printStackTrace();
         }

      } else if ("c2".equals(tokenArray[0])) {
         // 2.) Remove Object
         objId = tokenArray[2];
         objId = objId.substring(2);
         obj = this.coobraRootInstance.getDAL().getObjectById(objId);
         if (null != obj) {
            // This runs with the applying flag set, so remObject does not send a delete back.
            this.coobraRootInstance.removeFromSharedObjects(obj);
            this.coobraRootInstance.getDAL().del(objId, obj);
         }

      } else if ("c3".equals(tokenArray[0])) {
         // 3.) Change Content
         objId = tokenArray[2];
         objId = objId.substring(2);
         obj = this.coobraRootInstance.getDAL().getObjectById(objId);
         attrName = tokenArray[3];
         // TODO Modifier ?
         String modifier = tokenArray[1];
         key = tokenArray[6];
         transaktion = tokenArray[7];

         // Changes to unknown ids are ignored but still acknowledged below.
         if (null != obj) {
            newValue = tokenArray[4];
            if ("-".equals(newValue)) {
               // newValue is a null reference
               obj.set(attrName, null);
            } else if (newValue.startsWith("i:")) {
               // newValue is an object id - lookup
               // the object
               newValue = newValue.substring(2);
               final Object targetObj = this.coobraRootInstance.getDAL().getObjectById(newValue);
               obj.set(attrName, targetObj);
            } else {
               // newValue is a primitive object: skip the "v:<type>:" prefix
               final int colonPos = newValue.indexOf(':', 2);
               newValue = newValue.substring(colonPos + 1);
               obj.set(attrName, this.decodeString(newValue));
            }
         }
      }

      // Every line is acknowledged, including ones with an unrecognised marker.
      this.coobraRootInstance.lineApplied(line);
   }

}
