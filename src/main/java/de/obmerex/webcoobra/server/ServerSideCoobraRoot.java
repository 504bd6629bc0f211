/*
 * Server-side root of one named repository: it holds the Repository, announces each change of it
 * as a repository property event to its listeners, and passes new shared objects to the
 * repository's change recording. The PropertyChangeClient listener methods delegate to its own
 * PropertyChangeSupport. Of its generic accessors, only set handles a field, the repository; get
 * returns null and the attribute name list is empty.
 */
package de.obmerex.webcoobra.server;

import de.obmerex.coobra.Repository;
import de.obmerex.coobra.adapter.ChangeRecorder;
import de.obmerex.webcoobra.client.CoobraRoot;

import fujaba.web.runtime.client.ICObject;
import fujaba.web.runtime.client.JavaSDM;
import fujaba.web.runtime.client.JavaSDMException;
import fujaba.web.runtime.client.PropertyChangeClient;
import fujaba.web.runtime.client.PropertyChangeListener;
import fujaba.web.runtime.client.PropertyChangeSupport;

import java.util.Vector;

public class ServerSideCoobraRoot extends CoobraRoot implements
		PropertyChangeClient{

	/**
	 * Package-private, so roots are created from within this package, as in
	 * CoobraServiceImpl.openRepository.
	 */
	ServerSideCoobraRoot(String repositoryName) {
		super(repositoryName);
	}

	@Override
	public void set(String fieldname, Object value) {

		// Other field names are ignored.
		if ("repository".equals(fieldname)) {
			setRepository((Repository) value);
		}
	}

	public Object get(String fieldname) {
		return null;
	}

	public Vector getAttrNames() {
		Vector attrNames = new Vector();
		return attrNames;
	}

	/**
	 * Registers the object with the repository's default change recorder so that its later changes
	 * are recorded. The do-while(false) block runs once, and a missing repository or recorder ends
	 * it through JavaSDMException, which is caught, leaving the object unregistered.
	 */
	@Override
	public void addToSharedObjects(ICObject newObject) {
		boolean fujaba__Success = false;
		ChangeRecorder changeRecorder = null;
		Repository r = null;

		do { // Block
			try {
				fujaba__Success = false;

				r = getRepository();
				JavaSDM.ensure(r != null);
				changeRecorder = r.getDefaultChangeRecorder();
				JavaSDM.ensure(changeRecorder != null);
				changeRecorder.registerNewObject(newObject);

				fujaba__Success = true;
			} catch (JavaSDMException fujaba__InternalException) {
				fujaba__Success = false;
			}
		} while (false); // Block end: only executed once
	}

	/**
	 * The listeners.
	 */
	protected final PropertyChangeSupport listeners = new PropertyChangeSupport(
			this);

	/**
	 * The name of the attribute/association end <code>repository</code>.
	 */
	public static final String PROPERTY_REPOSITORY = "repository";

	/**
	 * The repository.
	 */
	private Repository repository;

	/**
	 * @see fujaba.web.runtime.client.PropertyChangeClient#addPropertyChangeListener(fujaba.web.runtime.client.PropertyChangeListener)
	 */
	@Override
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(listener);
	}

	/**
	 * @see fujaba.web.runtime.client.PropertyChangeClient#removePropertyChangeListener(fujaba.web.runtime.client.PropertyChangeListener)
	 */
	@Override
	public void removePropertyChangeListener(
			final PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(listener);
	}

	/**
	 * @see fujaba.web.runtime.client.PropertyChangeClient#addPropertyChangeListener(java.lang.String,
	 *      fujaba.web.runtime.client.PropertyChangeListener)
	 */
	@Override
	public void addPropertyChangeListener(final String property,
			final PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(property, listener);
	}

	/**
	 * @see fujaba.web.runtime.client.PropertyChangeClient#removePropertyChangeListener(java.lang.String,
	 *      fujaba.web.runtime.client.PropertyChangeListener)
	 */
	@Override
	public void removePropertyChangeListener(final String property,
			final PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(property,
				listener);
	}

	/**
	 * @return The property change support for firing events.
	 */
	@Override
	public PropertyChangeSupport getPropertyChangeSupport() {
		return listeners;
	}

	/**
	 * Replaces the repository and fires a repository event carrying the old and new value only
	 * when the reference changes, then returns whether it changed; e.g. setting the same instance
	 * again fires nothing and returns false.
	 */
	public boolean setRepository(Repository value) {
		boolean changed = false;

		if (this.repository != value) {
			Repository oldValue = this.repository;

			if (this.repository != null) {
				this.repository = null;
			}
			this.repository = value;
			this.getPropertyChangeSupport().firePropertyChange(
					PROPERTY_REPOSITORY, oldValue, value);
			changed = true;
		}
		return changed;
	}

	public Repository getRepository() {
		return this.repository;
	}

	/**
	 * Drops the repository, which fires a repository event whose new value is null.
	 */
	public void removeYou() {
		setRepository(null);
	}

}
