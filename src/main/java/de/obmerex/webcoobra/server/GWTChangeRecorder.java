/*
 * Records property changes of model objects as CoObRA changes: each registered object reports to
 * one shared listener, which passes source, property name, old value and new value to
 * processChange. Objects implementing PropertyChangeClient take that listener directly. Any other
 * object gets a java.beans listener that converts its events, registered through the repository's
 * class handler.
 */
package de.obmerex.webcoobra.server;

import de.obmerex.coobra.Repository;
import de.obmerex.coobra.adapter.AbstractChangeRecorder;

import fujaba.web.runtime.client.PropertyChangeClient;
import fujaba.web.runtime.client.PropertyChangeListener;

import java.beans.PropertyChangeEvent;

public class GWTChangeRecorder extends AbstractChangeRecorder{

	private PropertyChangeListener listener = new GWTListener();

	public GWTChangeRecorder(Repository repository) {
		super(repository);
	}

	/**
	 * A ClassCastException from the cast selects the java.beans route; a ClassNotFoundException on
	 * that route is only printed and leaves the object unregistered.
	 */
	protected void registerListener(Object object) {
		try {
			PropertyChangeClient target = (PropertyChangeClient) object;
			target.addPropertyChangeListener(listener);
		} catch (ClassCastException e) {
			try {
				
				final java.beans.PropertyChangeListener listenerWap = new java.beans.PropertyChangeListener() {
					
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						listener.propertyChanged(new fujaba.web.runtime.client.PropertyChangeEvent(
								evt.getSource(),evt.getPropertyName(), evt.getOldValue(), evt.getNewValue()) );
					}
				};
				
				repository.getFeatureAccessModule().getClassHandler(object).addPropertyChangeListener(object, listenerWap );
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Checked exceptions from processChange are printed and not passed on to the object that sent
	 * the event.
	 */
	private class GWTListener implements PropertyChangeListener {

		@Override
		public void propertyChanged(fujaba.web.runtime.client.PropertyChangeEvent evt) {
			try {
				propertyChange(evt);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}

	}
	
	public void propertyChange(fujaba.web.runtime.client.PropertyChangeEvent evt) throws ClassNotFoundException,
	NoSuchFieldException {
		processChange(evt.getSource(), evt.getPropertyName(), evt
				.getOldValue(), evt.getNewValue());
	}

}
