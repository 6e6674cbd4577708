package com.dorvolio.live.util;

import com.dorvolio.live.client.Constants;

/**
 * Debug-level logging through the client's log.
 */
public class LogDebug {

    public static void debug(String message) {
        Constants.LOG.debug(message);
    }
}
