/*
 * Factory callback that builds an object for a class name; ModelRoot.createObject skips a null
 * result.
 */
package de.obmerex.webcoobra.client;

import java.io.Serializable;

public interface ModelRootEventListener extends Serializable{
	public abstract Object createObject( String classname );
}
