package com.dorvolio.live.client;

import java.util.Date;
import java.util.Map;

/**
 * A chat message. The latency maps are sorted by latency and are null when the server sent none.
 */
public interface ChatMessage {

    Long getId();

    Date getDateTime();

    User getFrom();

    String getText();

    boolean isVulgar();

    Map<Long, Long> getLatencies();

    Map<Long, Long> getUsLatencies();

    Map<Long, Long> getMoveLatencies();

    Map<Long, Long> getUsMoveLatencies();

    Map<ClientTransportTypeArea, Map<Long, Long>> getSplitMoveLatencies();
}
