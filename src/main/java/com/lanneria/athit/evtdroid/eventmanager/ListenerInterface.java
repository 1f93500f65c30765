package com.lanneria.athit.evtdroid.eventmanager;

public interface ListenerInterface {
	/**
	 * When an EventInterface is fired, the listener runs this method.
	 * 
	 * @param event The event.
	 */
	void onEvent( EventInterface event );
}
