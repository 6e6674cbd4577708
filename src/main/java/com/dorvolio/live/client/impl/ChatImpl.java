package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.UserRoleEnum;

/**
 * A chat room. The chat of a game has the id "G" followed by the game's id.
 */
public class ChatImpl implements Chat {

    private static final String GAME_CHAT_ID_PREFIX = "G";

    private final String id;
    private final String name;
    private final GameImpl game;
    private boolean monitored;

    /**
     * @param user the user the chat is opened for
     * @param game the game whose chat this is, or null for a room
     */
    public ChatImpl(String id, String name, SystemUserImpl user, GameImpl game) {
        this.id = id;
        this.name = name;
        this.game = game;
    }

    /**
     * The chat of the game, for the user in the given role.
     */
    public static ChatImpl createChatForGame(GameImpl game, UserRoleEnum role, SystemUserImpl user) {
        String id = GAME_CHAT_ID_PREFIX + game.getId();
        return new ChatImpl(id, id, user, game);
    }

    /**
     * @return the game id of a game chat's id, e.g. 7 for "G7"; null for other ids
     */
    public static Long chatIdToGameId(String id) {
        return id != null && id.matches(GAME_CHAT_ID_PREFIX + "\\d+") ? Long.valueOf(id.substring(GAME_CHAT_ID_PREFIX.length())) : null;
    }

    @Override
    public String getId() {
        return id;
    }

    public GameImpl getGame() {
        return game;
    }

    @Override
    public boolean isMonitored() {
        return monitored;
    }

    public void setMonitored(boolean monitored) {
        this.monitored = monitored;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", name=" + name + ", monitored=" + monitored
                + (game != null ? ", gameId=" + game.getId() : "") + '}';
    }
}
