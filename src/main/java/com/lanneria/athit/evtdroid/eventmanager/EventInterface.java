package com.lanneria.athit.evtdroid.eventmanager;

import java.util.HashMap;

public interface EventInterface {
	/**
	 * Gets the name of the event.
	 * 
	 * @return String The name.
	 */
	String getName();
	
	/**
	 * Sets the name of the event.
	 * 
	 * @param name The name.
	 */
	void setName( String name );
	
	/**
	 * Stops the propagation of the event.
	 * 
	 * @param shouldStop If the event should be stopped.
	 */
	void stopPropagation( boolean shouldStop );
	
	/**
	 * Returns true if propagation of event is stopped.
	 * 
	 * @return boolean If the event should be stopped.
	 */
	boolean propagationIsStopped();
	
	/**
	 * Gets all the parameters of the event.
	 * 
	 * @return HashMap<String, Object> The HashMap of parameter.
	 */
	HashMap< String, Object > getParams();
	
	/**
	 * Sets parameters for the event.
	 * 
	 * @param params The parameters.
	 */
	void setParams( HashMap< String, Object > params );
	
	/**
	 * Gets a parameter.
	 * 
	 * @param key The key.
	 * 
	 * @return Object The object for req key, null if key is not found.
	 */
	Object getParam( String key );
	
	/**
	 * Gets a parameter.
	 * 
	 * @param key The key.
	 * @param defaultValue The default value.
	 * 
	 * @return Object The object for req key, a default value if key is not found.
	 */
	Object getParam( String key, Object defaultValue );
	
	/**
	 * Sets a parameters.
	 * 
	 * @param key The key.
	 * @param value The value.
	 */
	void setParam( String key, Object value );
}
