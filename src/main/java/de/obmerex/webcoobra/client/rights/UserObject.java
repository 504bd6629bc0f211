/*
 * Runtime-retained annotation holding roles and id strings, readable by reflection.
 */
package de.obmerex.webcoobra.client.rights;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UserObject
{

   String roles();

   String id();

}
