package com.dorvolio.live.client.impl;

import java.util.Map;
import java.util.TimerTask;

/**
 * A timer task that sends a message of the user to the server again on each run.
 */
public abstract class MessageResendingTask extends TimerTask {

    private final SystemUserImpl user;
    private final Map<String, Object> cometdMessageData;

    /**
     * @param id names the task, e.g. for its user and game
     */
    protected MessageResendingTask(String id, SystemUserImpl user, Map<String, Object> cometdMessageData) {
        this.user = user;
        this.cometdMessageData = cometdMessageData;
    }

    public SystemUserImpl getUser() {
        return user;
    }

    public Map<String, Object> getCometdMessageData() {
        return cometdMessageData;
    }

    @Override
    public void run() {
        doRun();
    }

    public abstract void doRun();
}
