/*
 * Callers of handleEvent only ever see HandlerException. Any other Exception thrown by
 * doHandleEvent is wrapped, and the wrapper's message adds the cause's toString. Errors are not
 * caught and pass through unchanged.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.Map;

/**
 * Base class of the event handlers: any exception of doHandleEvent leaves as a HandlerException.
 */
public abstract class GenericEventHandler implements EventHandler {

    @Override
    public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
        try {
            doHandleEvent(channelId, user, data, eventId);
        } catch (HandlerException x) {
            throw x;
        } catch (Exception x) {
            // Example: a NullPointerException for event "GameState" on "/game" becomes "Malformed
            // GameState event received on channel /game: java.lang.NullPointerException".
            throw new HandlerException(formatErrorMessage(channelId, eventId) + ": " + x, x);
        }
    }

    protected abstract void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception;

    public static String formatErrorMessage(String channelId, String eventName) {
        return "Malformed " + eventName + " event received on channel " + channelId;
    }
}
