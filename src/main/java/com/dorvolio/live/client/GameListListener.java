package com.dorvolio.live.client;

import java.util.Collection;

/**
 * Listener of the game list that a subscription delivers.
 */
public interface GameListListener extends PaginationInfoListener {

    /**
     * @param pages the number of pages, or null when the server did not say
     */
    void onGameListReceived(Long subscriptionId, Collection<Game> games, Integer pages);

    void onGameItemAdded(Long subscriptionId, Game game);

    void onGameItemRemoved(Long subscriptionId, Long gameId);
}
