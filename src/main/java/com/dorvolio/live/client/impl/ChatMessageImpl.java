/*
 * An immutable chat message whose fields are set once by the full constructor; the short
 * constructor delegates to it with every latency map null. The maps are stored as passed in, not
 * copied, so their latency ordering and any later changes to them come from the caller.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ChatMessage;
import com.dorvolio.live.client.ClientTransportTypeArea;

import java.util.Date;
import java.util.Map;

public class ChatMessageImpl implements ChatMessage {

    private final Long id;
    private final Date dateTime;
    private final UserImpl from;
    private final String text;
    /**
     * A primitive, so even history messages carry a vulgar flag.
     */
    private final boolean vulgar;
    private final Map<Long, Long> latencies;
    private final Map<Long, Long> usLatencies;
    private final Map<Long, Long> moveLatencies;
    private final Map<Long, Long> usMoveLatencies;
    /**
     * Move latencies split by transport type and by US or other area, each value a map like
     * moveLatencies.
     */
    private final Map<ClientTransportTypeArea, Map<Long, Long>> splitMoveLatencies;

    /**
     * A message without latencies, as the chat's history holds it.
     */
    public ChatMessageImpl(Long id, Date dateTime, UserImpl from, String text, boolean vulgar) {
        // Nulls here make every latency getter return null, matching the rule that maps are null
        // when the server sent none.
        this(id, dateTime, from, text, vulgar, null, null, null, null, null);
    }

    public ChatMessageImpl(Long id, Date dateTime, UserImpl from, String text, boolean vulgar,
                           Map<Long, Long> latencies, Map<Long, Long> usLatencies, Map<Long, Long> moveLatencies,
                           Map<Long, Long> usMoveLatencies, Map<ClientTransportTypeArea, Map<Long, Long>> splitMoveLatencies) {
        this.id = id;
        this.dateTime = dateTime;
        this.from = from;
        this.text = text;
        this.vulgar = vulgar;
        this.latencies = latencies;
        this.usLatencies = usLatencies;
        this.moveLatencies = moveLatencies;
        this.usMoveLatencies = usMoveLatencies;
        this.splitMoveLatencies = splitMoveLatencies;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Date getDateTime() {
        return dateTime;
    }

    @Override
    public UserImpl getFrom() {
        return from;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public boolean isVulgar() {
        return vulgar;
    }

    @Override
    public Map<Long, Long> getLatencies() {
        return latencies;
    }

    @Override
    public Map<Long, Long> getUsLatencies() {
        return usLatencies;
    }

    @Override
    public Map<Long, Long> getMoveLatencies() {
        return moveLatencies;
    }

    @Override
    public Map<Long, Long> getUsMoveLatencies() {
        return usMoveLatencies;
    }

    @Override
    public Map<ClientTransportTypeArea, Map<Long, Long>> getSplitMoveLatencies() {
        return splitMoveLatencies;
    }

    @Override
    public String toString() {
        // Prints the date as epoch milliseconds via getTime, so it needs a non-null dateTime; the
        // maps print through their own toString.
        return getClass().getSimpleName() + "{id=" + id + ", dateTime=" + dateTime.getTime() + ", from=" + from +
                ", text=" + text + ", vulgar=" + vulgar + ", latencies=" + latencies + ", usLatencies=" + usLatencies +
                ", moveLatencies=" + moveLatencies + ", usMoveLatencies=" + usMoveLatencies +
                ", splitMoveLatencies=" + splitMoveLatencies + '}';
    }
}
