/*
 * Callbacks for a game's start and full state, moves, draw offers and replies, server status
 * changes and clock adjustments.
 */
package com.dorvolio.live.client;

/**
 * Listener of the games the user plays or observes.
 */
public interface GameListener {

    void onGameStarted(Game game);

    void onFullGameReceived(Game game);

    void onMoveMade(Game game, User moveMaker, String move);

    void onDrawOffered(Game game, User offerer);

    void onDrawAccepted(Game game, User acceptor);

    void onDrawRejected(Game game, User rejector);

    /**
     * Either status may be null, meaning a normally running game.
     */
    void onServerStatusChanged(Game game, Game.ServerStatus oldStatus, Game.ServerStatus newStatus);

    void onGameClockAdjusted(Game game, User player, Integer newClockValue, Integer clockAdjustment, Integer resultClock);
}
