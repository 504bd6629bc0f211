/*
 * Models a change notice passed between sessions. It carries an old and a new value, a one-sided
 * object reference, one sending CSession and a set of receiving CSessions. The sender and receiver
 * links are two-sided: each setter or add/remove call also updates the matching field in CSession,
 * and the mirrored call stops because it finds the link already in place. visitCChannel walks a
 * CChannel subtree and enrolls the session of each channel it reaches as a receiver. The
 * string-keyed set/get/add methods give generic access to the same fields.
 */
package de.obmerex.webcoobra.client.rights;

import fujaba.web.runtime.client.FEmptyIterator;
import fujaba.web.runtime.client.FHashSet;
import fujaba.web.runtime.client.ICObject;
import fujaba.web.runtime.client.JavaSDM;
import fujaba.web.runtime.client.JavaSDMException;

public  class CChangeMessage
{
   
   //==========================================================================
   
   public CChangeMessage()
   {
      super();
   }
   
   //==========================================================================
   
   public void removeAllFrom(String nodeName)
   {
      // Only the receiver role can be cleared by name; any other node name does nothing.
      if ("de.obmerex.webcoobra.client.rights.CSession".equals(nodeName))
      {
         this.removeAllFromEmfanger();
      }
   }
   
   //--------------------------------------------------------------------------
   
   public java.util.ArrayList arrayListOfAttrNames()
   {
      java.util.ArrayList vec = new java.util.ArrayList();
      // Only the two plain value fields are listed; the link roles are left out.
      vec.add("oldValue");
      vec.add("newValue");
      
      return vec;
   }
   
   //--------------------------------------------------------------------------
   
   public void set(String role, Object value)
   {
      // Role names are matched exactly. An unknown role is ignored, and a value of the wrong type
      // fails with ClassCastException at the cast.
      if ("oldValue".equals(role))
      {
         this.setOldValue(value);
      }
      else if ("newValue".equals(role))
      {
         this.setNewValue(value);
      }
      else if ("cRObj".equals(role))
      {
         this.setCRObj((ICObject) value);
      }
      else if ("sender".equals(role))
      {
         this.setSender((CSession) value);
      }
      else if ("emfanger".equals(role))
      {
         // For this to-many role, set adds a receiver instead of replacing the existing ones.
         this.addToEmfanger((CSession) value);
      }
   }
   
   //--------------------------------------------------------------------------
   
   public void add(String role, Object value)
   {
      // Delegates to set, so for to-one roles add replaces the current value.
      this.set(role, value);
   }
   
   //--------------------------------------------------------------------------
   
   public Object get(String role)
   {
      if ("oldValue".equals(role))
      {
         return this.getOldValue();
      }
      else if ("newValue".equals(role))
      {
         return this.getNewValue();
      }
      else if ("cRObj".equals(role))
      {
         return this.getCRObj();
      }
      else if ("sender".equals(role))
      {
         return this.getSender();
      }
      else if ("emfanger".equals(role))
      {
         // The receiver role yields an iterator, not the set; unknown roles return null.
         return this.iteratorOfEmfanger();
      }
      
      return null;
   }
   
   //==========================================================================
   
   private ICObject cRObj;
   
   /**
    * One-sided link with no back reference. The change test is by identity, so an equal but
    * distinct object still counts as a change.
    */
   public boolean setCRObj(ICObject value)
   {
      boolean changed = false;
      
      if (this.cRObj != value)
      {
         ICObject oldValue = this.cRObj;
         
         this.cRObj = value;
         changed = true;
         
      }
      return changed;
   }
   
   public CChangeMessage withCRObj(ICObject value)
   {
      this.setCRObj(value);
      return this;
   }
   
   public ICObject getCRObj()
   {
      return this.cRObj;
   }
   
   //--------------------------------------------------------------------------
   
   private FHashSet<CSession> emfanger;
   
   public FHashSet<CSession> getEmfanger()
   {
      return this.emfanger;
   }
   
   /**
    * A newly added session is told through setCChangeMessage2. That call first drops the session
    * from any earlier message's receivers, then calls back here; the callback finds the session
    * already present, gets false and stops. So a session is a receiver of at most one message.
    */
   public boolean addToEmfanger(CSession value)
   {
      boolean changed = false;
      
      if (value != null)
      {
         if (this.emfanger == null)
         {
            this.emfanger = new FHashSet<CSession>();
         }
         changed = this.emfanger.add(value);
         if (changed)
         {
            value.setCChangeMessage2(this);
         }
      }
      return changed;
   }
   
   public CChangeMessage withEmfanger(CSession value)
   {
      this.addToEmfanger(value);
      return this;
   }
   
   public CChangeMessage withoutEmfanger(CSession value)
   {
      this.removeFromEmfanger(value);
      return this;
   }
   
   /**
    * Clearing the session's back link calls removeFromEmfanger again, which now finds nothing to
    * remove and returns false.
    */
   public boolean removeFromEmfanger(CSession value)
   {
      boolean changed = false;
      
      if ((this.emfanger != null) && (value != null))
      {
         changed = this.emfanger.remove(value);
         if (changed)
         {
            value.setCChangeMessage2(null);
         }
      }
      return changed;
   }
   
   public void removeAllFromEmfanger()
   {
      if (this.emfanger != null)
      {
         // Iterates a copy because each removal shrinks the live set.
         java.util.Vector<CSession> _this = new java.util.Vector<CSession>(this.emfanger);
         CSession tmpValue;
         
         java.util.Iterator iter = _this.iterator();
         while (iter.hasNext())
         {
            tmpValue = (CSession) iter.next();
            this.removeFromEmfanger(tmpValue);
         }
      }
   }
   
   public boolean hasInEmfanger(CSession value)
   {
      if ((this.emfanger != null) && (value != null))
      {
         if (this.emfanger.contains(value))
            return true;
         else
            return false;
      }
      else
      {
         return false;
      }
   }
   
   public java.util.Iterator iteratorOfEmfanger()
   {
      // The set is created lazily, so an empty iterator stands in until the first receiver is
      // added.
      return (this.emfanger == null) ? FEmptyIterator.get() : this.emfanger.iterator();
   }
   
   public int sizeOfEmfanger()
   {
      return (this.emfanger == null) ? 0 : this.emfanger.size();
   }
   
   //--------------------------------------------------------------------------
   
   private java.lang.Object newValue;
   
   public void setNewValue(java.lang.Object value)
   {
      this.newValue = value;
   }
   
   public CChangeMessage withNewValue(java.lang.Object value)
   {
      this.setNewValue(value);
      return this;
   }
   
   public java.lang.Object getNewValue()
   {
      return this.newValue;
   }
   
   //--------------------------------------------------------------------------
   
   private java.lang.Object oldValue;
   
   public void setOldValue(java.lang.Object value)
   {
      this.oldValue = value;
   }
   
   public CChangeMessage withOldValue(java.lang.Object value)
   {
      this.setOldValue(value);
      return this;
   }
   
   public java.lang.Object getOldValue()
   {
      return this.oldValue;
   }
   
   //--------------------------------------------------------------------------
   
   private CSession sender;
   
   /**
    * Keeps this link paired with CSession's sent-message set. The field is cleared before the old
    * sender is told, so its call back into setSender(null) sees no change and returns. Likewise,
    * the new sender's addToCChangeMessage calls back with this same session and stops. Passing the
    * current sender returns false.
    */
   public boolean setSender(CSession value)
   {
      boolean changed = false;
      
      if (this.sender != value)
      {
         CSession oldValue = this.sender;
         CChangeMessage source = this;
         
         if (this.sender != null)
         {
            this.sender = null;
            oldValue.removeFromCChangeMessage(this);
         }
         this.sender = value;
         if (value != null)
         {
            value.addToCChangeMessage(this);
         }
         changed = true;
         
      }
      return changed;
   }
   
   public CChangeMessage withSender(CSession value)
   {
      this.setSender(value);
      return this;
   }
   
   public CSession getSender()
   {
      return this.sender;
   }
   
   //--------------------------------------------------------------------------
   
   public void visitCChannel(CChannel node)
   {
   
      boolean fujaba__Success = false;
   
      CSession empf = null;
   
      java.util.Iterator fujaba__IterChannelToChild = null;
   
      CChannel child = null;
   
      /* start Pattern 0 */
   
      try
      {
         // Pattern 0: if the channel has no session, the failed check is caught and the walk still
         // goes on to the children; a null node ends the walk.
         fujaba__Success = false;
   
         //CChannel (node) --> CSession (empf)
         JavaSDM.ensure(node != null);
         empf = node.getCSession();
         JavaSDM.ensure(empf != null);
         // Makes this channel's session a receiver of this message, moving it off whatever message
         // it received before.
         empf.setCChangeMessage2(CChangeMessage.this);
         fujaba__Success = true;
      }
   
      catch (JavaSDMException fujaba__InternalException)
      {
         fujaba__Success = false;
      }
   
      /* end Pattern 0 */
   
      /* start Pattern 1 */
   
      do
      {
         try
         {
            fujaba__Success = false;
   
            //CChannel (node) --0..*:> CChannel (child)
            JavaSDM.ensure(node != null);
   
            fujaba__Success = false;
            // one iterator for all passes, so each pass continues with the next child
            if (fujaba__IterChannelToChild == null)
            {
               fujaba__IterChannelToChild = node.iteratorOfChild();
            }
            // Skips null children and the node itself, and runs until one usable child is found or
            // the iterator is exhausted.
            while (!fujaba__Success && fujaba__IterChannelToChild.hasNext())
            {
               try
               {
                  child = (CChannel) fujaba__IterChannelToChild.next();
   
                  //check data constraints
                  JavaSDM.ensure(child != null);
                  JavaSDM.ensure(!child.equals(node));
   
                  fujaba__Success = true;
               }
               catch (JavaSDMException fujaba__InternalException)
               {
                  fujaba__Success = false;
               }
            }
   
            // Fails once no child is left, which ends the do-while. Example: a root with children
            // A and B, where A has child C, visits the root, then A and C, then B, with siblings
            // taken in the set's iteration order.
            JavaSDM.ensure(fujaba__Success);
            visitCChannel(child);
            fujaba__Success = true;
         }
   
         catch (JavaSDMException fujaba__InternalException)
         {
            fujaba__Success = false;
         }
      }
      while (fujaba__Success);
   
      /* end Pattern 1 */
   
   }
   
   //==========================================================================
   
   public void removeYou()
   {
      // Unlinks every reference, on both sides for the sender and the receivers, so no session
      // keeps pointing at this message afterward.
      this.setCRObj(null);
      this.removeAllFromEmfanger();
      this.setSender(null);
   }
   
   //==========================================================================

}
