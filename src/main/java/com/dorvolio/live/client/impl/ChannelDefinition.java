package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.impl.handlers.ChannelHandler;
import com.dorvolio.live.client.impl.handlers.ChatChannelHandler;
import com.dorvolio.live.client.impl.handlers.GameChannelHandler;
import com.dorvolio.live.client.impl.handlers.PublicAdminChannelHandler;

/**
 * The server's channels. The client subscribes each channel that has a handler, and publishes its
 * requests on the ones that have none.
 */
public enum ChannelDefinition {
    UserServices("/service/user", null),
    Games("/game", new GameChannelHandler()),
    Chats("/chat", new ChatChannelHandler()),
    PublicAdmin("/public/admin", new PublicAdminChannelHandler());

    private final String channelId;
    private final ChannelHandler handler;

    ChannelDefinition(String channelId, ChannelHandler handler) {
        this.channelId = channelId;
        this.handler = handler;
    }

    public String getChannelId() {
        return channelId;
    }

    public ChannelHandler getHandler() {
        return handler;
    }
}
