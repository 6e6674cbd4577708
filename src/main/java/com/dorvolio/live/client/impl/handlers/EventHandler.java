package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.Map;

/**
 * Handles the messages of one event (one "tid" value) of a channel.
 */
public interface EventHandler {

    void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException;
}
