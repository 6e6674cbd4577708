/*
 * Server statistics giving a user count per client transport type.
 */
package com.dorvolio.live.client;

import java.util.Map;

/**
 * The server's statistics.
 */
public interface ServerStats {

    Map<ClientTransportType, Long> getUsersCounts();
}
