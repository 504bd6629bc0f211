/*
 * Minimal server root that holds a Repository and adds new shared objects to its default change
 * recorder; setRepository must be called before addToSharedObjects.
 */
package de.obmerex.webcoobra.server;

import de.obmerex.coobra.Repository;
import de.obmerex.webcoobra.client.SimpleCoobraRoot;

public class SimpleServerSideCoobraRoot extends SimpleCoobraRoot {

	private Repository repository;

	@Override
	public void addToSharedObjects(Object newObject) {
		repository.getDefaultChangeRecorder().registerNewObject(newObject);
	}

	public Repository getRepository() {
		return repository;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

}
