package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server describes it. Users are equal when their usernames are, so users parsed from
 * different messages, and the logged-in user, compare equal.
 */
public class UserImpl implements User {

    private final String username;
    private final boolean monitor;

    public UserImpl(String username, boolean monitor) {
        this.username = username;
        this.monitor = monitor;
    }

    @Override
    public String getUsername() {
        return username;
    }

    /**
     * Monitors see and enter the monitored chats.
     */
    public boolean isMonitor() {
        return monitor;
    }

    /**
     * @return the usernames of the users, e.g. [alice, bob]
     */
    public static String usersShortlyToString(List<UserImpl> users) {
        List<String> usernames = new ArrayList<String>();
        for (UserImpl user : users) {
            usernames.add(user != null ? user.getUsername() : null);
        }
        return usernames.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof UserImpl))
            return false;
        UserImpl user = (UserImpl) o;
        return username != null ? username.equals(user.username) : user.username == null;
    }

    @Override
    public int hashCode() {
        return username != null ? username.hashCode() : 0;
    }

    @Override
    public String toString() {
        return username;
    }
}
