package com.dorvolio.live.client;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Constants shared by the client classes.
 */
public interface Constants {

    /**
     * The client's log.
     */
    Log LOG = LogFactory.getLog("com.dorvolio.live.client");
}
