/*
 * Class handler that lets java.beans listeners observe objects implementing PropertyChangeClient
 * by wrapping each listener in a ListenerAdapter before adding it to the object, while every other
 * object is handled by DefaultClassHandler. Registration for all properties and registration for a
 * single property both follow this rule.
 */
package de.obmerex.webcoobra.server;

import de.obmerex.features.ClassHandlerFactory;
import de.obmerex.features.FeatureAccessModule;
import de.obmerex.features.reflect.DefaultClassHandler;

import fujaba.web.runtime.client.PropertyChangeClient;
import fujaba.web.runtime.server.ListenerAdapter;

public class GWTCodeClassHandler extends DefaultClassHandler {

	public GWTCodeClassHandler(String fullQualifiedName,
			FeatureAccessModule featureAccessModule,
			ClassHandlerFactory classHandlerFactory)
			throws ClassNotFoundException {
		super(fullQualifiedName, featureAccessModule, classHandlerFactory);
	}

	protected GWTCodeClassHandler(Class javaClass,
			FeatureAccessModule featureAccessModule,
			ClassHandlerFactory classHandlerFactory) {
		super(javaClass, featureAccessModule, classHandlerFactory);
	}

	
	@Override
	public void addPropertyChangeListener(Object instance,
			java.beans.PropertyChangeListener listener) {
		if (instance instanceof PropertyChangeClient) {
			PropertyChangeClient gwtObject = (PropertyChangeClient)instance;
			ListenerAdapter wrapper = new ListenerAdapter(listener);
			gwtObject.addPropertyChangeListener(wrapper);
		} else {
			super.addPropertyChangeListener(instance, listener);
		}
	}

	@Override
	public void addPropertyChangeListener(Object instance, String property,
			java.beans.PropertyChangeListener listener) {
		if (instance instanceof PropertyChangeClient) {
			PropertyChangeClient gwtObject = (PropertyChangeClient)instance;
			ListenerAdapter wrapper = new ListenerAdapter(listener);
			gwtObject.addPropertyChangeListener(property, wrapper);
		} else {
			super.addPropertyChangeListener(instance, property, listener);
		}
	}
	

}
