package com.dorvolio.live.client;

/**
 * The server's memory usage.
 */
public interface MemoryUsage {
}
