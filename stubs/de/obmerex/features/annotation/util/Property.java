package de.obmerex.features.annotation.util;

import de.obmerex.features.ReferenceHandler.Adornment;
import de.obmerex.features.ReferenceHandler.ReferenceKind;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for de.obmerex.features: marks the field and accessors of a model property.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Property
{
   String name();

   ReferenceKind kind() default ReferenceKind.TO_ONE;

   Adornment adornment() default Adornment.NONE;
}
