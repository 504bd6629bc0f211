/*
 * Models a client session with an id and a timeout that other code can observe through
 * property-change listeners. The session links to at most one channel it listens to, to the
 * messages it has sent and to the one message it currently receives. Each link is two-sided with
 * CChannel or CChangeMessage, kept in step by mirrored calls that stop once both ends agree.
 * Changes to the id, timeout, listened channel and received message fire a change event with the
 * old and new value, after both ends of a link are updated.
 */
package de.obmerex.webcoobra.client.rights;

import fujaba.web.runtime.client.FEmptyIterator;
import fujaba.web.runtime.client.FPropHashSet;
import fujaba.web.runtime.client.JavaSDM;
import fujaba.web.runtime.client.PropertyChangeClient;
import fujaba.web.runtime.client.PropertyChangeListener;
import fujaba.web.runtime.client.PropertyChangeSupport;

public  class CSession implements PropertyChangeClient
{
   
   //==========================================================================
   
   public CSession()
   {
      super();
   }
   
   //==========================================================================
   
   public void removeAllFrom(String nodeName)
   {
      // Only the sent-message set can be cleared by name.
      if ("de.obmerex.webcoobra.client.rights.CChangeMessage".equals(nodeName))
      {
         this.removeAllFromCChangeMessage();
      }
   }
   
   //--------------------------------------------------------------------------
   
   public java.util.ArrayList arrayListOfAttrNames()
   {
      java.util.ArrayList vec = new java.util.ArrayList();
      vec.add("sessionId");
      vec.add("timeout");
      
      return vec;
   }
   
   //--------------------------------------------------------------------------
   
   public void set(String role, Object value)
   {
      if ("sessionId".equals(role))
      {
         this.setSessionId((String) value);
      }
      else if ("timeout".equals(role))
      {
         // The timeout is expected as a String here and parsed, so non-numeric text throws
         // NumberFormatException and a Long value fails the cast. get, by contrast, returns it as
         // a boxed Long.
         this.setTimeout(Long.parseLong((String) value));
      }
      else if ("cChangeMessage".equals(role))
      {
         // Adds to the sent messages; cChangeMessage2 instead replaces the received one.
         this.addToCChangeMessage((CChangeMessage) value);
      }
      else if ("cChangeMessage2".equals(role))
      {
         this.setCChangeMessage2((CChangeMessage) value);
      }
      else if ("listenTo".equals(role))
      {
         this.setListenTo((CChannel) value);
      }
   }
   
   //--------------------------------------------------------------------------
   
   public void add(String role, Object value)
   {
      this.set(role, value);
   }
   
   //--------------------------------------------------------------------------
   
   public Object get(String role)
   {
      if ("sessionId".equals(role))
      {
         return this.getSessionId();
      }
      else if ("timeout".equals(role))
      {
         return this.getTimeout();
      }
      else if ("cChangeMessage".equals(role))
      {
         // Sent messages come back as an iterator; unknown roles return null.
         return this.iteratorOfCChangeMessage();
      }
      else if ("cChangeMessage2".equals(role))
      {
         return this.getCChangeMessage2();
      }
      else if ("listenTo".equals(role))
      {
         return this.getListenTo();
      }
      
      return null;
   }
   
   //==========================================================================
   
   protected final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
   
   @Override
   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      this.getPropertyChangeSupport().addPropertyChangeListener(listener);
   }
   
   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      this.getPropertyChangeSupport().removePropertyChangeListener(listener);
   }
   
   @Override
   public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
   {
      this.getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
   }
   
   public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
   {
      this.getPropertyChangeSupport().removePropertyChangeListener(propertyName, listener);
   }
   
   public PropertyChangeSupport getPropertyChangeSupport()
   {
      // All four listener methods share this one support object, constructed with this session.
      return this.listeners;
   }
   
   //--------------------------------------------------------------------------
   
   public static final String PROPERTY_C_CHANGE_MESSAGE2 = "cChangeMessage2";
   
   private CChangeMessage cChangeMessage2;
   
   /**
    * Other end of CChangeMessage.emfanger. Clearing the field before the old message removes this
    * session lets that callback find no change, and the new message's addToEmfanger calls back
    * with the same value and stops. The event is fired last, once both sides agree, and only when
    * the reference actually changed.
    */
   public boolean setCChangeMessage2(CChangeMessage value)
   {
      boolean changed = false;
      
      if (this.cChangeMessage2 != value)
      {
         CChangeMessage oldValue = this.cChangeMessage2;
         CSession source = this;
         
         if (this.cChangeMessage2 != null)
         {
            this.cChangeMessage2 = null;
            oldValue.removeFromEmfanger(this);
         }
         this.cChangeMessage2 = value;
         if (value != null)
         {
            value.addToEmfanger(this);
         }
         this.getPropertyChangeSupport().firePropertyChange(PROPERTY_C_CHANGE_MESSAGE2, oldValue, value);
         changed = true;
         
      }
      return changed;
   }
   
   public CSession withCChangeMessage2(CChangeMessage value)
   {
      this.setCChangeMessage2(value);
      return this;
   }
   
   public CChangeMessage getCChangeMessage2()
   {
      return this.cChangeMessage2;
   }
   
   //--------------------------------------------------------------------------
   
   public static final String PROPERTY_C_CHANGE_MESSAGE = "cChangeMessage";
   
   private FPropHashSet<CChangeMessage> cChangeMessage;
   
   public FPropHashSet<CChangeMessage> getCChangeMessage()
   {
      return this.cChangeMessage;
   }
   
   public boolean addToCChangeMessage(CChangeMessage value)
   {
      boolean changed = false;
      
      if (value != null)
      {
         if (this.cChangeMessage == null)
         {
            // Created lazily on the first add, with this session and the property name.
            this.cChangeMessage = new FPropHashSet<CChangeMessage>(this, PROPERTY_C_CHANGE_MESSAGE);
         }
         changed = this.cChangeMessage.add(value);
         if (changed)
         {
            // Moves the message here from whatever session sent it before; the callback into this
            // method finds it present and returns false.
            value.setSender(this);
         }
      }
      return changed;
   }
   
   public CSession withCChangeMessage(CChangeMessage value)
   {
      this.addToCChangeMessage(value);
      return this;
   }
   
   public CSession withoutCChangeMessage(CChangeMessage value)
   {
      this.removeFromCChangeMessage(value);
      return this;
   }
   
   public boolean removeFromCChangeMessage(CChangeMessage value)
   {
      boolean changed = false;
      
      if ((this.cChangeMessage != null) && (value != null))
      {
         changed = this.cChangeMessage.remove(value);
         if (changed)
         {
            // setSender(null) calls back here but finds the message already gone.
            value.setSender(null);
         }
      }
      return changed;
   }
   
   public void removeAllFromCChangeMessage()
   {
      if (this.cChangeMessage != null)
      {
         // Iterates a copy, since every removal changes the live set.
         java.util.Vector<CChangeMessage> _this = new java.util.Vector<CChangeMessage>(this.cChangeMessage);
         CChangeMessage tmpValue;
         
         java.util.Iterator iter = _this.iterator();
         while (iter.hasNext())
         {
            tmpValue = (CChangeMessage) iter.next();
            this.removeFromCChangeMessage(tmpValue);
         }
      }
   }
   
   public boolean hasInCChangeMessage(CChangeMessage value)
   {
      if ((this.cChangeMessage != null) && (value != null))
      {
         if (this.cChangeMessage.contains(value))
            return true;
         else
            return false;
      }
      else
      {
         return false;
      }
   }
   
   public java.util.Iterator iteratorOfCChangeMessage()
   {
      // Returns an empty iterator until the first message is added.
      return (this.cChangeMessage == null) ? FEmptyIterator.get() : this.cChangeMessage.iterator();
   }
   
   public int sizeOfCChangeMessage()
   {
      return (this.cChangeMessage == null) ? 0 : this.cChangeMessage.size();
   }
   
   //--------------------------------------------------------------------------
   
   public static final String PROPERTY_LISTEN_TO = "listenTo";
   
   private CChannel listenTo;
   
   /**
    * One-to-one with CChannel.cSession. Example: session S on channel X switches to Y. S nulls its
    * field, and X.setCSession(null) calls back with null and stops. Then Y.setCSession(S) drops
    * Y's previous session and calls back with Y, which also stops. The event fires after both
    * sides are set.
    */
   public boolean setListenTo(CChannel value)
   {
      boolean changed = false;
      
      if (this.listenTo != value)
      {
         CChannel oldValue = this.listenTo;
         CSession source = this;
         
         if (this.listenTo != null)
         {
            this.listenTo = null;
            oldValue.setCSession(null);
         }
         this.listenTo = value;
         if (value != null)
         {
            value.setCSession(CSession.this);
         }
         this.getPropertyChangeSupport().firePropertyChange(PROPERTY_LISTEN_TO, oldValue, value);
         changed = true;
         
      }
      return changed;
   }
   
   public CSession withListenTo(CChannel value)
   {
      this.setListenTo(value);
      return this;
   }
   
   public CChannel getListenTo()
   {
      return this.listenTo;
   }
   
   //--------------------------------------------------------------------------
   
   public static final String PROPERTY_SESSION_ID = "sessionId";
   
   private String sessionId;
   
   public void setSessionId(String value)
   {
      // Compared with JavaSDM.stringEquals; the event fires only when it reports a difference.
      if (!JavaSDM.stringEquals(this.sessionId, value))
      {
         String oldValue = this.sessionId;
         
         this.sessionId = value;
         this.getPropertyChangeSupport().firePropertyChange(PROPERTY_SESSION_ID, oldValue, value);
      }
   }
   
   public CSession withSessionId(String value)
   {
      this.setSessionId(value);
      return this;
   }
   
   public String getSessionId()
   {
      return this.sessionId;
   }
   
   //--------------------------------------------------------------------------
   
   public static final String PROPERTY_TIMEOUT = "timeout";
   
   private long timeout;
   
   public void setTimeout(long value)
   {
      if (this.timeout != value)
      {
         long oldValue = this.timeout;
         
         this.timeout = value;
         // Primitives are boxed for the event; setting the current value, 0 at first, fires
         // nothing.
         this.getPropertyChangeSupport().firePropertyChange(PROPERTY_TIMEOUT, Long.valueOf(oldValue), Long.valueOf(value));
      }
   }
   
   public CSession withTimeout(long value)
   {
      this.setTimeout(value);
      return this;
   }
   
   public long getTimeout()
   {
      return this.timeout;
   }
   
   //==========================================================================
   
   public void removeYou()
   {
      // Unlinks the received message, every sent message and the channel; the two to-one links
      // each fire a change event if they were set.
      this.setCChangeMessage2(null);
      this.removeAllFromCChangeMessage();
      this.setListenTo(null);
   }
   
   //==========================================================================

}
