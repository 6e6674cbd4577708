package com.dorvolio.live.client.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Claims a timeout for the user whose clock has run out, by sending the Timeout request until the
 * game is over.
 */
public class TimeoutDetector {

    /**
     * Milliseconds between two Timeout requests for one game.
     */
    public static final long RESENDING_PERIOD = 1000;

    /**
     * Called when it is the user's move. When the user's own clock is at zero or less and no Timeout
     * request is being sent for the game yet, sends one now and then every RESENDING_PERIOD.
     */
    public static void detectTimeout(SystemUserImpl user, GameImpl game) {
        int index = game.getPlayers().indexOf(user);
        List<Long> clocks = game.getClocks();
        if (index >= 0 && index < clocks.size() && clocks.get(index) != null && clocks.get(index) <= 0) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("tid", "Timeout");
            data.put("gid", game.getId());
            user.startTimeoutMessageResendingTask(new TimeoutMessageResendingTask(user, game, data), RESENDING_PERIOD);
        }
    }
}
