package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class of the channel handlers whose events carry lists of entities.
 */
public abstract class GenericListChannelHandler extends GenericMultiEventChannelHandler {

    /**
     * @return the user's listener of this channel's lists, or null
     */
    protected abstract PaginationInfoListener getPaginationInfoListener(SystemUserImpl user);

    /**
     * Handles an event that carries a list of entities.
     *
     * @param <T> the entities' type
     */
    protected abstract static class GenericListEventHandler<T> implements EventHandler {

        /**
         * Turns the array under the key into a map of the entities in the array's order.
         *
         * @return the map, or null when the data has no list under the key
         */
        protected Map<String, T> doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventName, String key) {
            Object list = data.get(key);
            if (!(list instanceof Object[])) {
                return null;
            }
            Map<String, T> rv = new LinkedHashMap<String, T>();
            for (Object entity : (Object[]) list) {
                createEntityFromObjectAndPutToMap(rv, entity, user, GenericEventHandler.formatErrorMessage(channelId, eventName));
            }
            return rv;
        }

        /**
         * Parses an entity of the list and puts it into the map by its id.
         */
        public abstract T createEntityFromObjectAndPutToMap(Map<String, T> map, Object entity, SystemUserImpl user, String errorMessagePrefix);
    }
}
