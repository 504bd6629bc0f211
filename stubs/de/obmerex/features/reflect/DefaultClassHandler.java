package de.obmerex.features.reflect;

import de.obmerex.features.ClassHandlerFactory;
import de.obmerex.features.FeatureAccessModule;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for de.obmerex.features: reflective access to the instances of one class.
 */
public class DefaultClassHandler
{
   private final Class javaClass;

   public DefaultClassHandler(String className, FeatureAccessModule featureAccessModule,
         ClassHandlerFactory classHandlerFactory) throws ClassNotFoundException
   {
      this(Class.forName(className, true, Thread.currentThread().getContextClassLoader() != null
            ? Thread.currentThread().getContextClassLoader() : DefaultClassHandler.class.getClassLoader()),
            featureAccessModule, classHandlerFactory);
   }

   protected DefaultClassHandler(Class javaClass, FeatureAccessModule featureAccessModule,
         ClassHandlerFactory classHandlerFactory)
   {
      this.javaClass = javaClass;
   }

   /**
    * Calls the bean's own addPropertyChangeListener(listener).
    */
   public void addPropertyChangeListener(Object instance, java.beans.PropertyChangeListener listener)
   {
      invoke(instance, "addPropertyChangeListener", new Class[] { java.beans.PropertyChangeListener.class },
            listener);
   }

   /**
    * Calls the bean's own addPropertyChangeListener(property, listener).
    */
   public void addPropertyChangeListener(Object instance, String property, java.beans.PropertyChangeListener listener)
   {
      invoke(instance, "addPropertyChangeListener",
            new Class[] { String.class, java.beans.PropertyChangeListener.class }, property, listener);
   }

   public Object newInstance()
   {
      try
      {
         return javaClass.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e)
      {
         throw new IllegalStateException("can't create an instance of " + javaClass.getName(), e);
      }
   }

   /**
    * Sets a field through its public setter set&lt;Name&gt;, else directly.
    */
   public void setFieldValue(Object instance, String fieldName, Object value) throws NoSuchFieldException
   {
      String setter = "set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
      for (Method method : javaClass.getMethods())
      {
         if (method.getName().equals(setter) && method.getParameterTypes().length == 1)
         {
            try
            {
               method.invoke(instance, value);
               return;
            }
            catch (IllegalArgumentException e)
            {
               // another overload may take the value
            }
            catch (IllegalAccessException e)
            {
               throw new IllegalStateException(e);
            }
            catch (InvocationTargetException e)
            {
               throw new IllegalStateException(e.getCause());
            }
         }
      }
      Field field = findField(fieldName);
      field.setAccessible(true);
      try
      {
         field.set(instance, value);
      }
      catch (IllegalAccessException e)
      {
         throw new IllegalStateException(e);
      }
   }

   public Object getFieldValue(Object instance, String fieldName) throws NoSuchFieldException
   {
      Field field = findField(fieldName);
      field.setAccessible(true);
      try
      {
         return field.get(instance);
      }
      catch (IllegalAccessException e)
      {
         throw new IllegalStateException(e);
      }
   }

   private Field findField(String fieldName) throws NoSuchFieldException
   {
      for (Class c = javaClass; c != null; c = c.getSuperclass())
      {
         try
         {
            return c.getDeclaredField(fieldName);
         }
         catch (NoSuchFieldException e)
         {
            // look in the superclass
         }
      }
      throw new NoSuchFieldException(javaClass.getName() + "." + fieldName);
   }

   private void invoke(Object instance, String name, Class[] types, Object... args)
   {
      try
      {
         javaClass.getMethod(name, types).invoke(instance, args);
      }
      catch (NoSuchMethodException e)
      {
         throw new IllegalArgumentException(javaClass.getName() + " has no " + name, e);
      }
      catch (IllegalAccessException e)
      {
         throw new IllegalStateException(e);
      }
      catch (InvocationTargetException e)
      {
         throw new IllegalStateException(e.getCause());
      }
   }
}
