package fujaba.web.runtime.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for fujaba.web.runtime: keeps the listeners of one source, for all properties or for one
 * name, and fires events to them.
 */
public class PropertyChangeSupport
{
   private final Object source;
   private final List<PropertyChangeListener> all = new ArrayList<PropertyChangeListener>();
   private final HashMap<String, List<PropertyChangeListener>> named = new HashMap<String, List<PropertyChangeListener>>();

   public PropertyChangeSupport(Object source)
   {
      this.source = source;
   }

   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      all.add(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      all.remove(listener);
   }

   public void addPropertyChangeListener(String property, PropertyChangeListener listener)
   {
      List<PropertyChangeListener> list = named.get(property);
      if (list == null)
      {
         list = new ArrayList<PropertyChangeListener>();
         named.put(property, list);
      }
      list.add(listener);
   }

   public void removePropertyChangeListener(String property, PropertyChangeListener listener)
   {
      List<PropertyChangeListener> list = named.get(property);
      if (list != null)
      {
         list.remove(listener);
      }
   }

   public void firePropertyChange(String property, Object oldValue, Object newValue)
   {
      if (oldValue != null && oldValue.equals(newValue))
      {
         return;
      }
      firePropertyChange(new PropertyChangeEvent(source, property, oldValue, newValue));
   }

   public void firePropertyChange(PropertyChangeEvent event)
   {
      List<PropertyChangeListener> targets = new ArrayList<PropertyChangeListener>(all);
      List<PropertyChangeListener> list = named.get(event.getPropertyName());
      if (list != null)
      {
         targets.addAll(list);
      }
      for (PropertyChangeListener listener : targets)
      {
         listener.propertyChanged(event);
      }
   }
}
