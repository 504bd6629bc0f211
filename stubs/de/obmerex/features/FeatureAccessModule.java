package de.obmerex.features;

import de.obmerex.features.reflect.DefaultClassHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for de.obmerex.features: gives reflective access to model objects, one handler a class.
 */
public class FeatureAccessModule
{
   private final ClassHandlerFactory factory;

   private final Map<String, DefaultClassHandler> handlers = new HashMap<String, DefaultClassHandler>();

   public FeatureAccessModule()
   {
      this(new ClassHandlerFactory());
   }

   public FeatureAccessModule(ClassHandlerFactory factory)
   {
      this.factory = factory;
   }

   public DefaultClassHandler getClassHandler(Object instance) throws ClassNotFoundException
   {
      return getClassHandler(instance.getClass().getName());
   }

   public synchronized DefaultClassHandler getClassHandler(String className) throws ClassNotFoundException
   {
      DefaultClassHandler handler = handlers.get(className);
      if (handler == null)
      {
         handler = factory.createClassHandler(className, this);
         handlers.put(className, handler);
      }
      return handler;
   }
}
