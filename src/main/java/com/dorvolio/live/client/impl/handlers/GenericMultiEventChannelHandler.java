package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.Constants;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.util.Utils;

import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class for channel handlers that can handle multiple kinds of events on the same channel.
 *
 * <code>GenericMultiEventChannelHandler</code> reads the event value (tid) of the message received and
 * calls the event handler registered for that value.
 *
 */
public abstract class GenericMultiEventChannelHandler implements ChannelHandler, Constants {

    /**
     * A map of event value -> event handler
     */
    private Map<String, EventHandler> eventHandlers;

    /**
     * Handle new message received by passing it to the event handler registered for its event value.
     *
     * @param channelId Id of the channel event received from
     * @param user      currently loggedIn user
     * @param data      channel message
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public void handle(String channelId, SystemUserImpl user, Object data) {

        // Any exception from parsing or from a handler is caught and logged, so one bad message
        // does not stop later messages from being handled.
        try {
            boolean eventHandlerExecuted = false;
            if (isHandlingPossible(channelId, user, data)) {

                Map<String, EventHandler> eventHandlers = getEventHandlers();
                if (eventHandlers != null) {

                    Assert.assertNotNull(data);
                    Map map = (Map) data;

                    // A "tid" that is not a String throws ClassCastException and is logged. A
                    // missing or unknown tid finds no handler.
                    String tidValue = (String) map.get("tid");
                    EventHandler eventHandler = eventHandlers.get(tidValue);
                    if (eventHandler != null) {
                        eventHandler.handleEvent(channelId, user, map, tidValue);
                        eventHandlerExecuted = true;
                    }
                }

            }

            // The fallback runs when handling is not possible, when there is no handler map, or
            // when no handler is registered for the tid.
            if (!eventHandlerExecuted) {
                handleUnsupported(channelId, user, data);
            }

        } catch (Exception x) {
            // The exception is written to standard output as well as to the log.
            System.out.println("LCCLOG EXCEPTION "+x);
            LOG.error(getClass().getSimpleName() + ": user=" + (user != null ? user.getUsername() : null) + ", message=" + x.getMessage() +
                    ", data=" + (data != null && data instanceof Map ? Utils.mapToString((Map) data) : data), x);
        }
    }

    /**
     * Checks whether event handling possible
     *
     * @param channelId Id of the channel events received from
     * @param user      currently loggedIn user
     * @param data      channel message
     * @return <code>true</code> if event handling possible; <code>false</code> otherwise
     */
    protected boolean isHandlingPossible(String channelId, SystemUserImpl user, Object data) {
        return channelId != null && user != null &&
                data != null && data instanceof Map;
    }

    /**
     * Returns all event handlers registered for this channel handler.
     *
     * @return map of event value -> event handler
     */
    protected Map<String, EventHandler> getEventHandlers() {
        // The handler map is built on first use and then reused for every later message.
        if (eventHandlers == null) {
            eventHandlers = initEventHandlers();
        }
        return eventHandlers;
    }

    /**
     * Init event handlers. By default returns empty map that actually prohibits event handling.
     * Sub-classes should override this method to provide functionality.
     *
     * @return map of event value -> event handler
     */
    @SuppressWarnings({"MethodMayBeStatic"})
    protected Map<String, EventHandler> initEventHandlers() {
        // An insertion-ordered map that subclasses fill in. Left empty, it sends every message to
        // handleUnsupported.
        return new LinkedHashMap<String, EventHandler>();
    }

    /**
     * Callback method invoked when the message received could not be handled by any registered event handler.
     * Subclasses should override the method to change the default behaviour,
     * that is to write the given data to the application logs.
     *
     * @param channelId Id of the channel event received from
     * @param user      currently loggedIn user
     * @param data      channel message
     */
    protected void handleUnsupported(String channelId, SystemUserImpl user, Object data) {
        if (data instanceof Map) {
            Map map = (Map) data;
            // The header is followed by one line per map entry, so each field can be read on its
            // own line in the warning.
            String msg = new Formatter().format("%s.handleUnsupported: channelId=%s, username=%s, data map entries:\n",
                    getClass().getSimpleName(), channelId, user != null ? user.getUsername() : null).toString();
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                msg += new Formatter().format("  %s -> %s\n", entry.getKey(), entry.getValue());
            }

            LOG.warn(msg);
        } else {
            // Data that is not a map is logged with its runtime class name.
            LOG.warn(new Formatter().format("%s.handleUnsupported: channelId=%s, username=%s, data: %s -> %s",
                    getClass().getSimpleName(), channelId, user != null ? user.getUsername() : null,
                    data != null ? data.getClass().getName() : null, data));
        }
    }


}
