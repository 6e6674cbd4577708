/*
 * A chat member whose username is stored apart from its user, so a member can be made from a name
 * alone; the two short constructors leave user or head null, meaning unknown.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ChatMember;

public class ChatMemberImpl implements ChatMember {

    private final String username;
    private final UserImpl user;
    private final Boolean head;

    public ChatMemberImpl(String username, Boolean head) {
        this(username, null, head);
    }

    public ChatMemberImpl(String username, UserImpl user) {
        this(username, user, null);
    }

    public ChatMemberImpl(String username, UserImpl user, Boolean head) {
        this.username = username;
        this.user = user;
        this.head = head;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public UserImpl getUser() {
        return user;
    }

    @Override
    public Boolean isHead() {
        return head;
    }

    @Override
    public String toString() {
        // Prints " (head)" only for TRUE, so false and null both print the bare username.
        return username + (Boolean.TRUE.equals(head) ? " (head)" : "");
    }
}
