/*
 * Gives the app one shared EventManager; the holder class loads on the first getInstance call, so
 * the JVM creates it lazily and once.
 */
package com.lanneria.athit.evtdroid.eventmanager;

public class SingletonEventManager extends EventManager {
	
	private SingletonEventManager() {
	}
	
	public static SingletonEventManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
	
	private static class InstanceHolder {
        private static final SingletonEventManager INSTANCE = new SingletonEventManager();
    }

}
