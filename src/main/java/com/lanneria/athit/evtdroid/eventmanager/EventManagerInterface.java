package com.lanneria.athit.evtdroid.eventmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.PriorityQueue;

public interface EventManagerInterface {	
	/**
	 * Triggers an EventInterface.
	 * 
	 * @param event The EventInterface
	 */
	void trigger( EventInterface event );
	
	/**
	 * Attaches a listener with priority.
	 * 
	 * @param eventName The name of the event.
	 * @param listener The listener to add.
	 * @param priority The priority of the listener.
	 */
	void attach( String eventName, ListenerInterface listener, int priority );
	/**
	 * Attaches a listener with no priority. Defaults at priority 1.
	 * 
	 * @param eventName The name of the event.
	 * @param listener The listener to add.
	 */
	void attach( String eventName, ListenerInterface listener );
	
	/**
	 * Removes a listener.
	 * 
	 * @param listener The listener being removed.
	 */
	void detach( ListenerInterface listener );
	/**
	 * Removes an event.
	 * 
	 * @param event The event being removed.
	 */
	void detach( EventInterface event );
	/**
	 * Removes an event.
	 * 
	 * @param eventName The event name being removed.
	 */
	void detach( String eventName );
	
	/**
	 * Gets the events attached to the EventManagerInterface.
	 * 
	 * @return HashMap<String, PriorityQueue<PrioritizedListener>> The list of event listeners.
	 */
	HashMap< String, PriorityQueue< PrioritizedListener > > getEvents();
	/**
	 * Gets the listeners of an event.
	 * 
	 * @param event The EventInterface.
	 * 
	 * @return ArrayList<ListenerInterface> The list of listeners or null if empty.
	 */
	ArrayList< ListenerInterface > getListeners( EventInterface event );
	
	/**
	 * Removes listeners of an event.
	 * 
	 * @param event The EventInterface.
	 * 
	 * @return boolean Always false.
	 */
	boolean clearListeners( EventInterface event );
	/**
	 * Removes listeners of an event.
	 * 
	 * @param eventName The event name.
	 * 
	 * @return boolean Always false.
	 */
	boolean clearListeners( String eventName );
	
	/**
	 * Whether the EventManagerInterface has a listener.
	 * 
	 * @param listener The listener.
	 * 
	 * @return boolean If the EventManagerInterface has the listener.
	 */
	boolean hasListener( ListenerInterface listener );
	/**
	 * Whether the EventManagerInterface has a listener for an event.
	 * 
	 * @param listener The listener.
	 * @param eventName The event name.
	 * 
	 * @return boolean If the EventManagerInterface has the listener for the event.
	 */
	boolean hasListener( ListenerInterface listener, String eventName );
	/**
	 * Whether the EventManagerInterface has a listener for an event.
	 * 
	 * @param listener The listener.
	 * @param event The EventInterface.
	 * 
	 * @return boolean If the EventManagerInterface has the listener for the event.
	 */
	boolean hasListener( ListenerInterface listener, EventInterface event );
	
	/**
	 * Whether the EventManagerInterface has an event.
	 * 
	 * @param event The EventInterface.
	 * 
	 * @return boolean If the EventManagerInterface has the event.
	 */
	boolean hasEvent( EventInterface event );
	/**
	 * Whether the EventManagerInterface has an event.
	 * 
	 * @param eventName The event name.
	 * 
	 * @return boolean If the EventManagerInterface has the event.
	 */
	boolean hasEvent( String eventName );
}
