/*
 * Delivers admin-channel messages to the logged-in user's admin event listener, choosing the
 * handler by the message's "tid" value. The inherited handle method looks the tid up in the map
 * that initEventHandlers builds once and caches. The four admin message types map to
 * AdminMessageHandler instances, each bound to its type, while the shutdown, maintenance and
 * hot-config values map to handlers that read their fields straight from the message map. Any tid
 * not in the map, or a user with no listener, falls through to handleUnsupported and is logged.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.LiveChessClient;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.UserImpl;

import java.util.Map;

public class PublicAdminChannelHandler extends GenericMultiEventChannelHandler {
    protected static final String EVENT_SHUTDOWN = "Shutdown";
    protected static final String EVENT_MAINTENANCE = "Maintenance";
    protected static final String EVENT_HOT_CONFIG = "HotConfig";

    /**
     * One class serves four tid keys; the type given to the listener is the one stored at
     * construction, not the tid string.
     */
    protected static class AdminMessageHandler extends GenericEventHandler {
        protected LiveChessClient.AdminMessageType messageType;


        public AdminMessageHandler(LiveChessClient.AdminMessageType messageType) {
            this.messageType = messageType;
        }

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String tid)
                throws HandlerException {
            ParseUtils.AdminMessage m = ParseUtils.parseAdminMessage(data, messageType);
            // No null check on the listener here, since isHandlingPossible has already rejected
            // users without one before any handler runs.
            user.getAdminEventListener().onAdminMessageReceived(m.getSender(), m.getTarget(), messageType, m.getReason(), m.getTxt(), m.getPeriod());
        }
    }

    protected static class ShutdownEventHandler extends GenericEventHandler {
        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String tid)
                throws HandlerException {
            UserImpl from = ParseUtils.parseUser(data.get("from"));
            String codemessage = (String) data.get("codemessage");

            if (user.getAdminEventListener() != null) {
                user.getAdminEventListener().onServerShutdownAlertReceived(from, codemessage);
            }
        }
    }

    protected static class MaintenanceEventHandler extends GenericEventHandler {
        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String tid)
                throws HandlerException {
            UserImpl from = ParseUtils.parseUser(data.get("from"));
            String codemessage = (String) data.get("codemessage");

            if (user.getAdminEventListener() != null) {
                user.getAdminEventListener().onServerMaintenanceAlertReceived(from, codemessage);
            }
        }
    }

    protected static class HotConfigEventHandler extends GenericEventHandler {
        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String tid)
                throws HandlerException {
            UserImpl from = ParseUtils.parseUser(data.get("from"));
            // A value that is not a String raises ClassCastException, which the inherited handle
            // method catches and logs, so the listener is not called.
            String property = (String) data.get("property");
            String value = (String) data.get("value");

            if (user.getAdminEventListener() != null) {
                user.getAdminEventListener().onHotConfigPropertySet(from, property, value);
            }
        }
    }

    @Override
    protected boolean isHandlingPossible(String channelId, SystemUserImpl user, Object data) {
        // With a null listener this returns false, so the message goes to handleUnsupported and is
        // logged as a warning instead of being dispatched.
        return super.isHandlingPossible(channelId, user, data) && user.getAdminEventListener() != null;
    }

    @Override
    protected Map<String, EventHandler> initEventHandlers() {
        // Filling the superclass's LinkedHashMap keeps registration order and the same map type as
        // the default.
        final Map<String, EventHandler> rv = super.initEventHandlers();

        // Keys come from each type's toString(), so they must equal the tid the server sends for
        // that message type.
        rv.put(LiveChessClient.AdminMessageType.Warn.toString(), new AdminMessageHandler(LiveChessClient.AdminMessageType.Warn));
        rv.put(LiveChessClient.AdminMessageType.Mute.toString(), new AdminMessageHandler(LiveChessClient.AdminMessageType.Mute));
        rv.put(LiveChessClient.AdminMessageType.Kick.toString(), new AdminMessageHandler(LiveChessClient.AdminMessageType.Kick));
        rv.put(LiveChessClient.AdminMessageType.Ban.toString(), new AdminMessageHandler(LiveChessClient.AdminMessageType.Ban));

        rv.put(EVENT_SHUTDOWN, new ShutdownEventHandler());
        rv.put(EVENT_MAINTENANCE, new MaintenanceEventHandler());
        rv.put(EVENT_HOT_CONFIG, new HotConfigEventHandler());

        return rv;
    }
}
