package de.obmerex.features;

import de.obmerex.features.reflect.DefaultClassHandler;

/**
 * Stand-in for de.obmerex.features: makes the handler of a class.
 */
public class ClassHandlerFactory
{
   public DefaultClassHandler createClassHandler(String className, FeatureAccessModule module)
         throws ClassNotFoundException
   {
      return new DefaultClassHandler(className, module, this);
   }
}
