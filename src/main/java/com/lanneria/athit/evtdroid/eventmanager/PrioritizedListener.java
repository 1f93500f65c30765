package com.lanneria.athit.evtdroid.eventmanager;

public class PrioritizedListener {
	/** The priority of the listener */
	private int priority;
	/** The listener */
	private ListenerInterface listener;
	
	/**
	 * Constructor.
	 * 
	 * @param listener The listener.
	 */
	public PrioritizedListener( ListenerInterface listener ) {
		this.priority = 1;
		this.setListener( listener );
	}
	
	/**
	 * Constructor.
	 * 
	 * @param listener The listener.
	 * @param priority The priority of the listener.
	 */
	public PrioritizedListener( ListenerInterface listener, int priority ) {
		this.setPriority( priority );
		this.setListener( listener );
	}

	/**
	 * Gets the priority of the listener.
	 * 
	 * @return int The priority value.
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Sets the priority of the listener.
	 * 
	 * @param priority The priority.
	 */
	public void setPriority( int priority ) {
		this.priority = priority;
	}

	/**
	 * Gets the listener.
	 * 
	 * @return ListenerInterface The listener.
	 */
	public ListenerInterface getListener() {
		return listener;
	}

	/**
	 * Sets the listener.
	 * 
	 * @param listener The listener.
	 */
	public void setListener( ListenerInterface listener ) {
		this.listener = listener;
	}
}
