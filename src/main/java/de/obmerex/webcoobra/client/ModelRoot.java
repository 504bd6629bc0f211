/*
 * Holds a per-side singleton model root, one instance for GWT client code and one for server code.
 * It also keeps a static registry of listeners that act as object factories. createObject asks
 * every registered listener to build an instance for a class name and collects the non-null
 * results, which lets callers create objects by name. Each instance keeps a lazily created set of
 * CClass entries searchable by name and offers property-change support. The generic get and set
 * reach only the two static singleton slots, so set can swap which instance get() returns.
 */
package de.obmerex.webcoobra.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import fujaba.web.runtime.client.FEmptyIterator;
import fujaba.web.runtime.client.FPropHashSet;
import fujaba.web.runtime.client.JavaSDM;
import fujaba.web.runtime.client.JavaSDMException;
import fujaba.web.runtime.client.PropertyChangeClient;
import fujaba.web.runtime.client.PropertyChangeListener;
import fujaba.web.runtime.client.PropertyChangeSupport;
import fujaba.web.runtime.client.reflect.CClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ModelRoot implements PropertyChangeClient {
	
	/**
	 * Shared by all instances, and createObject consults the listeners in the order they were
	 * registered.
	 */
	private static ArrayList<ModelRootEventListener> modelRootEventListener = new ArrayList<ModelRootEventListener>();
	
	public static boolean addEventListener(ModelRootEventListener listener){
		// A listener already present, judged by equals, is refused and reported as false.
		if(modelRootEventListener.contains( listener ) ){
			return false;
		}else {
			return modelRootEventListener.add( listener );
		}
	}
	
	public static boolean removeEventListener(ModelRootEventListener listener){
		return modelRootEventListener.remove( listener );
	}

	public static final String PROPERTY_C_CLASS = "cClasses";
	
	private FPropHashSet cClasses;
	
	/**
	 * Linear search by name; a null name or no match gives null.
	 */
	public CClass getCClass( String classname ) {
		final Iterator iter = this.iteratorOfCClasses();
		while (iter.hasNext()) {
			CClass cClass = (CClass) iter.next();
			if(classname != null && classname.equals( cClass.getName() )){
				return cClass;
			}
		}
		return null;
	}

	public boolean addToCClasses(CClass value) {
		boolean changed = false;
		if (value != null) {
			// The set is created on first add, so the read methods below treat a null set as
			// empty.
			if (this.cClasses == null) {
				this.cClasses = new FPropHashSet(this, PROPERTY_C_CLASS);
			}
			changed = this.cClasses.add(value);
		}
		return changed;
	}

	public boolean removeFromCClasses(CClass value) {
		boolean changed = false;
		if ((this.cClasses != null) && (value != null)) {
			changed = this.cClasses.remove(value);
		}
		return changed;
	}

	public void removeAllFromCClasses() {
		final Iterator iter = this.iteratorOfCClasses();
		while (iter.hasNext()) {
			final CClass tmpValue = (CClass) iter.next();
			this.removeFromCClasses(tmpValue);
		}
	}

	public boolean hasInCClasses(CClass value) {
		if ((this.cClasses != null) && (value != null)
				&& this.cClasses.contains(value)) {
			return true;
		}
		return false;
	}

	public Iterator iteratorOfCClasses() {
		return this.cClasses == null ? FEmptyIterator.get() : this.cClasses
				.iterator();
	}

	public int sizeOfCClasses() {
		return this.cClasses == null ? 0 : this.cClasses.size();
	}

	/**
	 * Every listener is asked, so if two listeners both build the class the list holds two
	 * objects. An empty list means no listener returned an object for that name.
	 */
	public static List<Object> createObject( String classname ) {
		ArrayList<Object> returnList = new ArrayList<Object>();
		for( ModelRootEventListener listener : modelRootEventListener ){ 
			Object obj = listener.createObject( classname );
			if( obj != null ){
				returnList.add( obj );
			}
		}
		return returnList;
	}

	/**
	 * Writes the static slots, so the value replaces the singleton for that side and must be a
	 * ModelRoot or the cast fails; unknown names are ignored.
	 */
	public void set(String attrname, Object value) {
		if ("clientInst".equals(attrname)) {
			ModelRoot.clientInst = (ModelRoot) value;
		} else if ("serverInst".equals(attrname)) {
			ModelRoot.serverInst = (ModelRoot) value;
		}
	}

	public Object get(String attrname) {
		if ("clientInst".equals(attrname)) {
			return clientInst;
		} else if ("serverInst".equals(attrname)) {
			return serverInst;
		}
		return null;
	}

	// <interface Storage>

	public java.util.Vector getAttrNames() {
		// Lists exactly the two names that get and set accept.
		java.util.Vector attrNames = new java.util.Vector();
		attrNames.add("clientInst");
		attrNames.add("serverInst");
		return attrNames;
	}

	// </interface Storage>

	// <interface PropertyChangeClient>
	protected final PropertyChangeSupport listeners = new PropertyChangeSupport(
			this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(java.lang.String property,
			PropertyChangeListener listener) {
		getPropertyChangeSupport()
				.addPropertyChangeListener(property, listener);
	}

	public void removePropertyChangeListener(java.lang.String property,
			PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(property,
				listener);
	}

	public PropertyChangeSupport getPropertyChangeSupport() {
		return listeners;
	}

	// </interface PropertyChangeClient>

	// <singleton>
	private static ModelRoot clientInst;

	private static ModelRoot serverInst;

	private ModelRoot() {
	}

	/**
	 * Picks the slot by GWT.isClient: client code uses clientInst and server code uses serverInst.
	 * An empty slot gets a new instance stored in it, so repeated calls on one side return the
	 * same object until set replaces it.
	 */
	public static ModelRoot get() {
		boolean fujaba__Success = false;
		ModelRoot newInst = null;

		if (com.google.gwt.core.shared.GWT.isClient()) {
			try {
				fujaba__Success = false;
				JavaSDM.ensure(ModelRoot.clientInst != null);
				fujaba__Success = true;
			} catch (JavaSDMException fujaba__InternalException) {
				fujaba__Success = false;
			}
			if (!fujaba__Success) {
				try {
					fujaba__Success = false;
					newInst = new ModelRoot();
					ModelRoot.clientInst = newInst;
					fujaba__Success = true;
				} catch (JavaSDMException fujaba__InternalException) {
					fujaba__Success = false;
				}
			}
			return ModelRoot.clientInst;
		} else {
			try {
				fujaba__Success = false;
				JavaSDM.ensure(ModelRoot.serverInst != null);
				fujaba__Success = true;
			} catch (JavaSDMException fujaba__InternalException) {
				fujaba__Success = false;
			}
			if (!fujaba__Success) {
				try {
					fujaba__Success = false;
					newInst = new ModelRoot();
					ModelRoot.serverInst = newInst;
					fujaba__Success = true;
				} catch (JavaSDMException fujaba__InternalException) {
					fujaba__Success = false;
				}
			}
			return ModelRoot.serverInst;
		}
	}

	// </singleton>

	// <commit>
	public AsyncCallback getCommitCallback() {
		// No commit callback is supplied; callers receive null.
		return null;
	}

	// </commit>

	//<property name="users">
	public static final String PROPERTY_USERS = "users";

	private FPropHashSet users;

	/**
	 * A null set reads as empty: an empty iterator and size 0.
	 */
	public Iterator iteratorOfUsers() {
		return this.users == null ? FEmptyIterator.get() : this.users.iterator();
	}

	public int sizeOfUsers() {
		return this.users == null ? 0 : this.users.size();
	}
	//</property>

}
