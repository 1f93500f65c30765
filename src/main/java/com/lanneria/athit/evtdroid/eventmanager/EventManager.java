/*
 * Keeps a priority queue of listeners for each event name and calls them from highest to lowest
 * priority. attach creates a name's queue on first use, trigger and getListeners read it, and
 * detach and clearListeners drop one listener or a whole name, all through the shared
 * listenersByEvent map. Each reading pass copies the queue into an array and sorts it with the
 * queue's own comparator, because a priority queue's iteration order is not sorted. A listener
 * that calls stopPropagation on the event ends dispatch before the next listener.
 */
package com.lanneria.athit.evtdroid.eventmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;

public class EventManager implements EventManagerInterface {
	/**
	 * A name stays here from its first attach until a detach, a clear, or a trigger that finds its
	 * queue empty removes it.
	 */
	protected HashMap< String, PriorityQueue< PrioritizedListener > > listenersByEvent;
	
	public EventManager() {
		listenersByEvent = new HashMap< String, PriorityQueue< PrioritizedListener > >();
	}

	/**
	 * Java locks are reentrant, so a listener may attach or detach from inside onEvent on the same
	 * thread without deadlock.
	 */
	public synchronized void trigger( EventInterface event ) {
		String event_name = event.getName();

		if( listenersByEvent.containsKey( event_name )) {
			PriorityQueue< PrioritizedListener > listeners = listenersByEvent.get( event.getName());
			
			if( listeners.size() != 0 ) {
				// Dispatch runs over this snapshot, so listeners attached or detached during
				// dispatch don't change who this call reaches.
				PrioritizedListener[] listeners_clone = listeners.toArray( new PrioritizedListener[ listeners.size()]);
				// With priorities 5, 1 and 10 the sorted order is 10, 5, 1; the sort is stable, so
				// equal priorities keep their order in the heap array.
				Arrays.sort( listeners_clone, listeners.comparator());
				
				for( PrioritizedListener p_listener : listeners_clone ) {
					// Checked before each call, so if the flag is already set no listener runs.
					if( event.propagationIsStopped())
						break;
					
					p_listener.getListener().onEvent( event );
				}
			} else {
				listenersByEvent.remove( event_name );
			}
		}
	}
	
	/**
	 * No duplicate check: attaching the same listener twice adds two entries, and it is then
	 * called twice per trigger.
	 */
	public synchronized void attach( String eventName, ListenerInterface listener, final int priority ) {
		PriorityQueue< PrioritizedListener > listeners;
		
		if( !listenersByEvent.containsKey( eventName )) {
			// Make a priority queue
			listeners = new PriorityQueue< PrioritizedListener >( 11, new Comparator< PrioritizedListener >() {
				public int compare( PrioritizedListener l1, PrioritizedListener l2 ) {
					return comparePriority( l1, l2 );
				}
				
				// Compares rather than subtracts, so extreme ints can't overflow; for l1 at 3 and
				// l2 at 7 it returns 1, placing l2 first.
				public int comparePriority( PrioritizedListener l1, PrioritizedListener l2 ) {
					int p1 = l1.getPriority();
					int p2 = l2.getPriority();

					// higher numbers come first
					return (p2 > p1) ? 1 : (p2 < p1) ? -1 : 0;
				}
			});
			
			listenersByEvent.put( eventName, listeners );
		} else {
			listeners = listenersByEvent.get( eventName );
		}
		
		listeners.add( new PrioritizedListener( listener, priority ));
	}
	
	/**
	 * The listener gets PrioritizedListener's default priority of 1, so it runs after priority 2
	 * and before priority 0.
	 */
	public synchronized void attach( String eventName, ListenerInterface listener ) {
		PriorityQueue< PrioritizedListener > listeners;
		
		if( !listenersByEvent.containsKey( eventName )) {
			// Make a priority queue
			listeners = new PriorityQueue< PrioritizedListener >( 11, new Comparator< PrioritizedListener >() {
				public int compare( PrioritizedListener l1, PrioritizedListener l2 ) {
					return comparePriority( l1, l2 );
				}
				
				public int comparePriority( PrioritizedListener l1, PrioritizedListener l2 ) {
					int p1 = l1.getPriority();
					int p2 = l2.getPriority();

					// higher numbers come first
					return (p2 > p1) ? 1 : (p2 < p1) ? -1 : 0;
				}
			});
			
			listenersByEvent.put( eventName, listeners );
		} else {
			listeners = listenersByEvent.get( eventName );
		}
		
		listeners.add( new PrioritizedListener( listener ));
	}
	
	public synchronized void detach( ListenerInterface listener ) {
		Iterator< Map.Entry< String, PriorityQueue< PrioritizedListener > > > iterator = listenersByEvent.entrySet().iterator();
		
		while( iterator.hasNext()) {
			Map.Entry< String, PriorityQueue< PrioritizedListener > > entry = iterator.next();
			PriorityQueue< PrioritizedListener > listeners = entry.getValue();
			
			PrioritizedListener[] listeners_clone = listeners.toArray( new PrioritizedListener[ listeners.size()]);
			
			Arrays.sort( listeners_clone, listeners.comparator());
			
			for( PrioritizedListener p_listener : listeners_clone ) {
				// Removing from the queue while looping over the copy leaves the loop unaffected;
				// the match uses the listener's equals.
				if( p_listener.getListener().equals( listener ))
					listeners.remove( p_listener );
			}
			
			// Empty names are removed through the iterator, which avoids a
			// ConcurrentModificationException on the map.
			if( listeners.size() < 1 )
				iterator.remove();
		}
	}
	
	public synchronized void detach( EventInterface event ) {
		String event_name = event.getName();
		
		if( listenersByEvent.containsKey( event_name ))
			listenersByEvent.remove( event_name );
	}
	
	public synchronized void detach( String eventName ) {
		if( listenersByEvent.containsKey( eventName ))
			listenersByEvent.remove( eventName );
	}
	
	/**
	 * Returns the map this manager uses, not a copy, so changes to it alter dispatch directly.
	 */
	public HashMap< String, PriorityQueue< PrioritizedListener > > getEvents() {
		return listenersByEvent;
	}
	
	/**
	 * If the event is already stopped, the result is an empty list, not null.
	 */
	public synchronized ArrayList< ListenerInterface > getListeners( EventInterface event ) {
		if( listenersByEvent.containsKey( event.getName())) {
			PriorityQueue< PrioritizedListener > listeners = listenersByEvent.get( event.getName());
			
			if( listeners.size() == 0 )
				return null;
			
			ArrayList< ListenerInterface > return_list = new ArrayList< ListenerInterface >();
			PrioritizedListener[] listeners_clone = listeners.toArray( new PrioritizedListener[ listeners.size()]);
			
			Arrays.sort( listeners_clone, listeners.comparator());
			
			for( PrioritizedListener p_listener : listeners_clone ) {
				if( event.propagationIsStopped())
					break;
				
				return_list.add( p_listener.getListener());
			}
			
			return return_list;
		}
		
		return null;
	}
	
	public boolean clearListeners( EventInterface event ) {
		return removeEventListeners( event.getName());
	}
	
	public boolean clearListeners( String eventName ) {
		return removeEventListeners( eventName );
	}
	
	/**
	 * Both clearListeners overloads end here; an unknown name is ignored.
	 */
	private synchronized boolean removeEventListeners( String eventName ) {
		if( listenersByEvent.containsKey( eventName )) {
			listenersByEvent.remove( eventName );
		}
		
		return false;
	}
	
	public boolean hasListener( ListenerInterface listener ) {
		for( Map.Entry< String, PriorityQueue< PrioritizedListener > > entry : listenersByEvent.entrySet()) {
			PriorityQueue< PrioritizedListener > listeners = entry.getValue();
			
			if( listeners.size() > 0 ) {
				PrioritizedListener[] listeners_clone = listeners.toArray( new PrioritizedListener[ listeners.size()]);
				
				Arrays.sort( listeners_clone, listeners.comparator());
				
				for( PrioritizedListener p_listener : listeners_clone ){
					if( p_listener.getListener().equals( listener )) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean hasListener( ListenerInterface listener, EventInterface event ) {
		return hasListenerForEvent( listener, event.getName());
	}
	
	public boolean hasListener( ListenerInterface listener, String eventName ) {
		return hasListenerForEvent( listener, eventName );
	}
	
	private boolean hasListenerForEvent( ListenerInterface listener, String eventName ) {
		if( listenersByEvent.containsKey( eventName )) {
			PriorityQueue< PrioritizedListener > listeners  = listenersByEvent.get( eventName );
			
			if( listeners.size() > 0) {
				PrioritizedListener[] listeners_clone = listeners.toArray( new PrioritizedListener[ listeners.size()]);
				
				Arrays.sort( listeners_clone, listeners.comparator());
				
				for( PrioritizedListener p_listener : listeners_clone ) {
					if( p_listener.getListener().equals( listener )) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public boolean hasEvent( EventInterface event ) {
		return containsEvent( event.getName());
	}
	
	public boolean hasEvent( String eventName ) {
		return containsEvent( eventName );
	}
	
	private boolean containsEvent( String eventName ) {
		return listenersByEvent.containsKey( eventName );
	}
}
