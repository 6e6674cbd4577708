/*
 * Periodically re-publishes a stored timeout message to one user on the UserServices channel while
 * that user's game is still running. Each run either publishes (if connected) or only logs (if
 * disconnected). When the game has ended or the run limit is reached, the task cancels itself and
 * asks the user to drop it by game id. The task id combines the username and the game id.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.util.LogDebug;

import java.util.Map;

public class TimeoutMessageResendingTask extends MessageResendingTask {

    public static final int MAX_EXECUTION_COUNT = 100;

    private final GameImpl game;
    private int executionCounter;

    public TimeoutMessageResendingTask(SystemUserImpl user, GameImpl game, Map<String, Object> cometdMessageData) {
        super(genTaskId(user, game.getId()), user, cometdMessageData);
        this.game = game;
    }

    public static String genTaskId(SystemUserImpl user, long gameId) {
        return TimeoutMessageResendingTask.class.getSimpleName() + ": username=" + user.getUsername() + ", gameId=" + gameId;
    }

    @Override
    public void doRun() {
        SystemUserImpl user = getUser();
        // Post-increment means the test sees the count before this run: runs with counter 0 to 99
        // publish or postpone, and the 101st run cancels. Disconnected runs also use up the limit.
        if (executionCounter++ < MAX_EXECUTION_COUNT && !game.isEnded()) {
            if (user.isConnected()) {
                LogDebug.debug("Re-publishing Timeout: user=" + user.getUsername() + ", gameId=" + game.getId());
                user.publishMessage(ChannelDefinition.UserServices, getCometdMessageData());
                if (user.getDebugGameListener() != null) {
                    user.getDebugGameListener().onTimeoutRepublished(game);
                }
            } else {
                LogDebug.debug("Re-publishing Timeout postponed because of disconnection: user=" + user.getUsername() + ", gameId=" + game.getId());
            }
        } else {
            // Cancelling and then telling the user means the next scheduled tick does nothing, and
            // the user no longer holds this task for the game.
            cancel();
            user.cancelTimeoutMessageResendingTask(game.getId());
        }
    }

    public GameImpl getGame() {
        return game;
    }
}
