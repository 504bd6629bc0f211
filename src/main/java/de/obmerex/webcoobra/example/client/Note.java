/*
 * Defines Note, the shared model class, whose one text property fires a property-change event on
 * every set, and a Creator that builds a Note only when given this class's exact name. set routes
 * the text attribute by name to setText, so a change applied by attribute name fires the same
 * event as a local edit.
 */
package de.obmerex.webcoobra.example.client;

import de.obmerex.webcoobra.client.ModelRootEventListener;

import fujaba.web.runtime.client.CObject;

/**
 * The example's model class: a note with a text.
 */
public class Note extends CObject
{
   private static final long serialVersionUID = 1L;

   public static final String PROPERTY_TEXT = "text";

   private String text;

   public String getText()
   {
      return text;
   }

   public void setText(String value)
   {
      String oldValue = this.text;
      this.text = value;
      getPropertyChangeSupport().firePropertyChange(PROPERTY_TEXT, oldValue, value);
   }

   public void set(String attrName, Object value)
   {
      if (PROPERTY_TEXT.equals(attrName))
      {
         setText((String) value);
      }
   }

   /**
    * Creates the notes that other clients share.
    */
   public static class Creator implements ModelRootEventListener
   {
      private static final long serialVersionUID = 1L;

      public Object createObject(String classname)
      {
         return Note.class.getName().equals(classname) ? new Note() : null;
      }
   }
}
