package com.dorvolio.live.client;

/**
 * A chat room. Only monitors see a monitored chat.
 */
public interface Chat {

    String getId();

    boolean isMonitored();
}
