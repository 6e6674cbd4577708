package com.dorvolio.live.client;

/**
 * Listener of a paged list, such as the game list.
 */
public interface PaginationInfoListener {
}
