/*
 * Runtime-retained annotation holding one roles string, readable by reflection.
 */
package de.obmerex.webcoobra.client.rights;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RoleProvider
{

   String roles();

}
