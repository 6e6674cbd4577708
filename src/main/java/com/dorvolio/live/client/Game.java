package com.dorvolio.live.client;

/**
 * A game between two players.
 */
public interface Game {

    Long getId();

    /**
     * Server status of a game, parsed by name. A game that is running normally has no status (null).
     */
    enum ServerStatus {
        Shutdown, Maintenance
    }

    /**
     * Result codes of a player in an ended game, parsed by name.
     */
    enum Result {
        Win, Checkmated, Resigned, Timeout, Abandoned, Aborted, Agreed, Repetition, Stalemate, Insufficient
    }

    enum State {
        Started, Ended
    }
}
