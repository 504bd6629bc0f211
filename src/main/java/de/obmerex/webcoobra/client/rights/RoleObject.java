/*
 * Runtime-retained annotation holding users and id strings, readable by reflection.
 */
package de.obmerex.webcoobra.client.rights;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RoleObject
{

   String users();

   String id();

}
