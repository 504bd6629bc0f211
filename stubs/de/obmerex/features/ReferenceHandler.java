package de.obmerex.features;

/**
 * Stand-in for de.obmerex.features: the kinds of a reference feature, as model annotations name
 * them.
 */
public interface ReferenceHandler
{
   enum ReferenceKind
   {
      TO_ONE
   }

   enum Adornment
   {
      NONE
   }
}
