package com.lanneria.athit.evtdroid.event;

import com.lanneria.athit.evtdroid.eventmanager.AbstractEvent;

import java.util.HashMap;

public class Event extends AbstractEvent {
	/**
	 * Constructor.
	 * 
	 * @param eventName The name of the event.
	 */
	public Event( String eventName ) {
		super( eventName );
	}

	/**
	 * Constructor.
	 * 
	 * @param eventName The name of the event.
	 * @param params The parameters of the event.
	 */
	public Event( String eventName, HashMap< String, Object > params ) {
		super( eventName, params );
	}
}
