package com.dorvolio.live.client;

public interface ChatMember {

    String getUsername();

    /**
     * @return the member's user, or null when only the username is known
     */
    User getUser();

    /**
     * @return whether the member heads the chat, or null when that is not known
     */
    Boolean isHead();
}
