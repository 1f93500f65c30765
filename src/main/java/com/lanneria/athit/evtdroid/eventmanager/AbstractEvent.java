package com.lanneria.athit.evtdroid.eventmanager;

import java.util.HashMap;

public abstract class AbstractEvent implements EventInterface {
	/** Name of the event */
	protected String eventName;
	/** Parameters passed in the event */
	protected HashMap< String, Object > params;
	/** Whether or not the propagation should stop */
	protected boolean propagationStopped = false;
	
	public AbstractEvent( String eventName ) {
		this.eventName = eventName;
		this.params = new HashMap< String, Object >();
	}

	public AbstractEvent( String eventName, HashMap< String, Object > params ) {
		this.eventName = eventName;
		this.params = params;
	}
	
	/**
	 * Returns the list of parameters for the event.
	 * 
	 * @return HashMap<String, Object> The HashMap of parameters.
	 */
	public HashMap< String, Object > getParams() {
		return params;
	}
	
	/**
	 * Sets parameters for the event.
	 * 
	 * @param params The parameters.
	 */
	public void setParams( HashMap< String, Object > params ) {
		this.params = params;
	}
	
	/**
	 * Gets a parameter.
	 * 
	 * @param key The key.
	 * 
	 * @return Object The object for req key, null if key is not found.
	 */
	public Object getParam( String key ) {
		return (params.containsKey( key )) ? params.get( key ) : null;
	}
	
	/**
	 * Returns a parameter for the specified key. If key is not found, returns default value.
	 * 
	 * @param key The key being searched.
	 * @param defaultObject The default value if key is not found.
	 * 
	 * @return Object The data at the specific key
	 */
	public Object getParam( String key, Object defaultObject ) {
		return (params.containsKey( key )) ? params.get( key ) : defaultObject;
	}
	
	/**
	 * Sets a parameters.
	 * 
	 * @param key The key.
	 * @param value The value.
	 */
	public void setParam( String key, Object value ) {
		params.put( key, value );
	}
	
	/**
	 * Gets the name of the event.
	 * 
	 * @return String The name.
	 */
	public String getName() {
		return eventName;
	}
	
	/**
	 * Sets the name of the event.
	 * 
	 * @param name The name.
	 */
	public void setName( String name ) {
		eventName = name;
	}
	
	/**
	 * Sets propagation to stop for the event.
	 * 
	 * @param stop Stop the event or not.
	 */
	public void stopPropagation( boolean stop ) {
		this.propagationStopped = stop;
	}
	
	/**
	 * If the event is stopped or not.
	 * 
	 * @return boolean true or false.
	 */
	public boolean propagationIsStopped() {
		return this.propagationStopped;
	}
}
