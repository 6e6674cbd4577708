package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.impl.ChatImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.Map;

/**
 * Chat requests' handling. Only its room parsing is part of this library.
 */
public class ServiceChatChannelHandler {

    /**
     * Parses a room and puts it into the map by its id.
     *
     * @return the room
     */
    public static ChatImpl doCreateChatFromObjectAndPutToMap(Map<String, ChatImpl> chatMap, Object entity, SystemUserImpl user, String errorMessagePrefix) {
        ChatImpl chat = ParseUtils.parseChat(entity, user);
        if (chatMap != null) {
            chatMap.put(chat.getId(), chat);
        }
        return chat;
    }
}
