package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.impl.SystemUserImpl;

/**
 * Handles the messages of one channel for the logged-in user.
 */
public interface ChannelHandler {

    void handle(String channelId, SystemUserImpl user, Object data);
}
