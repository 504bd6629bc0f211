/*
 * Keeps one process-wide SimpleCoobraRoot. get creates it lazily only on the client, set installs
 * one directly, and clean clears it so the next client get builds a fresh one. On the server get
 * returns null unless set was called.
 */
package de.obmerex.webcoobra.client;

import com.google.gwt.core.shared.GWT;

import fujaba.web.runtime.client.ICObject;

public class SimpleCoobraRoot {
	private static SimpleCoobraRoot instance = null;

	public static void clean(){
		instance = null;
	}

	/**
	 * Returns the shared instance; it is only created lazily on the client.
	 */
	public static SimpleCoobraRoot get() {
		if (GWT.isClient() && instance == null) {
			instance = new SimpleCoobraRoot();
		}
		return instance;
	}
	
	public void addToSharedObjects( ICObject newObject){}

	public static void set (SimpleCoobraRoot newRoot){
		instance = newRoot;
	}

	public void addToSharedObjects( Object newObject){}
	
}
