package com.lanneria.athit.ui.nativeApplication.checkMarkApp;

/**
 * Shared state of the grade screens. ShowMarkDetailActivity holds the manager and drops its
 * callback when it is destroyed.
 */
public class CheckMarkUtil {

    public static class CheckMarkManager {
        private static final CheckMarkManager instance = new CheckMarkManager();

        private Object callback;

        public static CheckMarkManager getInstance() {
            return instance;
        }

        public void setCallback(Object callback) {
            this.callback = callback;
        }
    }
}
