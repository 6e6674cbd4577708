package com.dorvolio.live.client;

import com.dorvolio.live.util.GameTimeConfig;

/**
 * A challenge to a game. A challenge without a recipient is a seek.
 */
public interface Challenge {

    Long getId();

    User getFrom();

    String getTo();

    PieceColor getColor();

    Boolean isRated();

    GameTimeConfig getGameTimeConfig();

    Integer getMinMembershipLevel();

    Integer getMinRating();

    Integer getMaxRating();

    boolean isSeek();

    String getBy();

    Long getRematchGameId();

    void setRematchGameId(Long rematchGameId);
}
