package de.obmerex.webcoobra.client.changestream;

import fujaba.web.runtime.client.ICObject;
import fujaba.web.runtime.client.PropertyChangeEvent;

/**
 * Interface for the encoding of a changestream, for use by the coobra mechanism.
 * 
 */
public interface Encoder {
   /**
    * StdChangeStream turns newObject, remObject and propertyChanged into c1, c2 and c3 lines.
    */
   public void newObject(ICObject newObject);

   public void remObject(ICObject oldObject);

   public void propertyChanged(PropertyChangeEvent evt);
}
