/* Stand-in for the SessionM rewards SDK: actions are recorded in memory, nothing is sent. */
package com.sessionm.api;

import java.util.ArrayList;
import java.util.List;

public class SessionM {
    private static final SessionM instance = new SessionM();

    private final User user = new User();
    private final List<String> actions = new ArrayList<String>();

    public static SessionM getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public synchronized void logAction(String action) {
        actions.add(action);
    }

    public static class User {
        public boolean isOptedOut() {
            return false;
        }
    }
}
