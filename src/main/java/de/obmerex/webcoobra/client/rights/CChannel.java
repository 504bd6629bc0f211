/*
 * Models a node in a tree of channels. Each channel has a name, an optional parent, a set of
 * children, at most one listening CSession, a sorted set of ICObjects and a one-sided cChannel
 * reference. The parent/child pair and the session link are two-sided: each setter updates the
 * other end, and the mirrored call returns early because it finds the link already set.
 * CChangeMessage.visitCChannel walks the child links of this tree. The generic role-string
 * accessors reach the same fields by name.
 */
package de.obmerex.webcoobra.client.rights;

import fujaba.web.runtime.client.FEmptyIterator;
import fujaba.web.runtime.client.FHashSet;
import fujaba.web.runtime.client.FTreeSet;
import fujaba.web.runtime.client.ICObject;

public  class CChannel
{
   
   //==========================================================================
   
   public CChannel()
   {
      super();
   }
   
   //==========================================================================
   
   public void removeAllFrom(String nodeName)
   {
      // Only the object set and the child set can be cleared by name; the parent link is left
      // alone.
      if ("fujaba.web.runtime.client.ICObject".equals(nodeName))
      {
         this.removeAllFromICObject();
      }
      else if ("de.obmerex.webcoobra.client.rights.CChannel".equals(nodeName))
      {
         this.removeAllFromChild();
      }
   }
   
   //--------------------------------------------------------------------------
   
   public java.util.ArrayList arrayListOfAttrNames()
   {
      java.util.ArrayList vec = new java.util.ArrayList();
      vec.add("name");
      
      return vec;
   }
   
   //--------------------------------------------------------------------------
   
   public void set(String role, Object value)
   {
      // Unknown roles are ignored, and a wrong value type fails at the cast. The to-many roles
      // iCObject and child add to their sets; the others replace.
      if ("name".equals(role))
      {
         this.setName((String) value);
      }
      else if ("iCObject".equals(role))
      {
         this.addToICObject((ICObject) value);
      }
      else if ("cChannel".equals(role))
      {
         this.setCChannel((CChannel) value);
      }
      else if ("child".equals(role))
      {
         this.addToChild((CChannel) value);
      }
      else if ("parent".equals(role))
      {
         this.setParent((CChannel) value);
      }
      else if ("cSession".equals(role))
      {
         this.setCSession((CSession) value);
      }
   }
   
   //--------------------------------------------------------------------------
   
   public void add(String role, Object value)
   {
      // Same as set, so add on a to-one role replaces its value.
      this.set(role, value);
   }
   
   //--------------------------------------------------------------------------
   
   public Object get(String role)
   {
      if ("name".equals(role))
      {
         return this.getName();
      }
      else if ("iCObject".equals(role))
      {
         // To-many roles return iterators, never the underlying set.
         return this.iteratorOfICObject();
      }
      else if ("cChannel".equals(role))
      {
         return this.getCChannel();
      }
      else if ("child".equals(role))
      {
         return this.iteratorOfChild();
      }
      else if ("parent".equals(role))
      {
         return this.getParent();
      }
      else if ("cSession".equals(role))
      {
         return this.getCSession();
      }
      
      return null;
   }
   
   //==========================================================================
   
   private CChannel cChannel;
   
   /**
    * Unlike parent, this link has no back reference, so the other channel is not told.
    */
   public boolean setCChannel(CChannel value)
   {
      boolean changed = false;
      
      if (this.cChannel != value)
      {
         CChannel oldValue = this.cChannel;
         
         this.cChannel = value;
         changed = true;
         
      }
      return changed;
   }
   
   public CChannel withCChannel(CChannel value)
   {
      this.setCChannel(value);
      return this;
   }
   
   public CChannel getCChannel()
   {
      return this.cChannel;
   }
   
   //--------------------------------------------------------------------------
   
   private CSession cSession;
   
   /**
    * One-to-one with CSession.listenTo. Example: channel X holds session S and is given T. X
    * clears its field, and S.setListenTo(null) calls back X.setCSession(null), which sees null and
    * stops. Then T.setListenTo(X) detaches T from any earlier channel and calls back here with T,
    * which also stops. S ends up listening to nothing.
    */
   public boolean setCSession(CSession value)
   {
      boolean changed = false;
      
      if (this.cSession != value)
      {
         CSession oldValue = this.cSession;
         CChannel source = this;
         
         if (this.cSession != null)
         {
            this.cSession = null;
            oldValue.setListenTo(null);
         }
         this.cSession = value;
         if (value != null)
         {
            value.setListenTo(this);
         }
         changed = true;
         
      }
      return changed;
   }
   
   public CChannel withCSession(CSession value)
   {
      this.setCSession(value);
      return this;
   }
   
   public CSession getCSession()
   {
      return this.cSession;
   }
   
   //--------------------------------------------------------------------------
   
   private FHashSet<CChannel> child;
   
   public FHashSet<CChannel> getChild()
   {
      return this.child;
   }
   
   /**
    * A newly added child gets setParent(this), which first removes it from its previous parent's
    * children, so a channel sits under at most one parent. The callback into addToChild finds the
    * child already present and returns false.
    */
   public boolean addToChild(CChannel value)
   {
      boolean changed = false;
      
      if (value != null)
      {
         if (this.child == null)
         {
            this.child = new FHashSet<CChannel>();
         }
         changed = this.child.add(value);
         if (changed)
         {
            value.setParent(this);
         }
      }
      return changed;
   }
   
   public CChannel withChild(CChannel value)
   {
      this.addToChild(value);
      return this;
   }
   
   public CChannel withoutChild(CChannel value)
   {
      this.removeFromChild(value);
      return this;
   }
   
   /**
    * setParent(null) on the child calls back removeFromChild, which finds nothing left and stops.
    */
   public boolean removeFromChild(CChannel value)
   {
      boolean changed = false;
      
      if ((this.child != null) && (value != null))
      {
         changed = this.child.remove(value);
         if (changed)
         {
            value.setParent(null);
         }
      }
      return changed;
   }
   
   public void removeAllFromChild()
   {
      if (this.child != null)
      {
         // Copies the children first because each removal changes the live set; every child
         // becomes parentless rather than deleted.
         java.util.Vector<CChannel> _this = new java.util.Vector<CChannel>(this.child);
         CChannel tmpValue;
         
         java.util.Iterator iter = _this.iterator();
         while (iter.hasNext())
         {
            tmpValue = (CChannel) iter.next();
            this.removeFromChild(tmpValue);
         }
      }
   }
   
   public boolean hasInChild(CChannel value)
   {
      if ((this.child != null) && (value != null))
      {
         if (this.child.contains(value))
            return true;
         else
            return false;
      }
      else
      {
         return false;
      }
   }
   
   public java.util.Iterator iteratorOfChild()
   {
      return (this.child == null) ? FEmptyIterator.get() : this.child.iterator();
   }
   
   public int sizeOfChild()
   {
      return (this.child == null) ? 0 : this.child.size();
   }
   
   //--------------------------------------------------------------------------
   
   private FTreeSet<ICObject> iCObject;
   
   public FTreeSet<ICObject> getICObject()
   {
      return this.iCObject;
   }
   
   /**
    * No back link is set on the object. A duplicate, as judged by the tree set, leaves the set
    * unchanged and returns false.
    */
   public boolean addToICObject(ICObject value)
   {
      boolean changed = false;
      
      if (value != null)
      {
         if (this.iCObject == null)
         {
            this.iCObject = new FTreeSet<ICObject>();
         }
         changed = this.iCObject.add(value);
      }
      return changed;
   }
   
   public CChannel withICObject(ICObject value)
   {
      this.addToICObject(value);
      return this;
   }
   
   public CChannel withoutICObject(ICObject value)
   {
      this.removeFromICObject(value);
      return this;
   }
   
   public boolean removeFromICObject(ICObject value)
   {
      boolean changed = false;
      
      if ((this.iCObject != null) && (value != null))
      {
         changed = this.iCObject.remove(value);
      }
      return changed;
   }
   
   public void removeAllFromICObject()
   {
      // A plain clear is enough because the objects hold no back reference to this channel.
      if (this.iCObject != null && this.iCObject.size() > 0)
      {
         this.iCObject.clear();
      }
   }
   
   public boolean hasInICObject(ICObject value)
   {
      if ((this.iCObject != null) && (value != null))
      {
         if (this.iCObject.contains(value))
            return true;
         else
            return false;
      }
      else
      {
         return false;
      }
   }
   
   public java.util.Iterator iteratorOfICObject()
   {
      return (this.iCObject == null) ? FEmptyIterator.get() : this.iCObject.iterator();
   }
   
   public int sizeOfICObject()
   {
      return (this.iCObject == null) ? 0 : this.iCObject.size();
   }
   
   public ICObject getFirstOfICObject()
   {
      // Returns null for an absent or empty set; otherwise the first or last element by the tree
      // set's ordering.
      if ((this.iCObject == null) || (this.iCObject.size() == 0))
      {
         return null;
      }
      else
      {
         return this.iCObject.getFirst();
      }
   }
   
   public ICObject getLastOfICObject()
   {
      if ((this.iCObject == null) || (this.iCObject.size() == 0))
      {
         return null;
      }
      else
      {
         return this.iCObject.getLast();
      }
   }
   
   //--------------------------------------------------------------------------
   
   private String name;
   
   public void setName(String value)
   {
      this.name = value;
   }
   
   public CChannel withName(String value)
   {
      this.setName(value);
      return this;
   }
   
   public String getName()
   {
      return this.name;
   }
   
   //--------------------------------------------------------------------------
   
   private CChannel parent;
   
   /**
    * Mirror of addToChild. The field is nulled before the old parent removes this child, so that
    * parent's callback sees no change. Then the new parent adds this channel, and its setParent
    * callback stops for the same reason. Passing the current parent returns false.
    */
   public boolean setParent(CChannel value)
   {
      boolean changed = false;
      
      if (this.parent != value)
      {
         CChannel oldValue = this.parent;
         CChannel source = this;
         
         if (this.parent != null)
         {
            this.parent = null;
            oldValue.removeFromChild(this);
         }
         this.parent = value;
         if (value != null)
         {
            value.addToChild(this);
         }
         changed = true;
         
      }
      return changed;
   }
   
   public CChannel withParent(CChannel value)
   {
      this.setParent(value);
      return this;
   }
   
   public CChannel getParent()
   {
      return this.parent;
   }
   
   //==========================================================================
   
   public void removeYou()
   {
      // Detaches all links: the session stops listening, children become roots and the old parent
      // drops this channel.
      this.setCChannel(null);
      this.setCSession(null);
      this.removeAllFromChild();
      this.removeAllFromICObject();
      this.setParent(null);
   }
   
   //==========================================================================

}
