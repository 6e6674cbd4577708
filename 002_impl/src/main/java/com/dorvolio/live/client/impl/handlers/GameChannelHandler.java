package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.GameListener;
import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.UserRoleEnum;
import com.dorvolio.live.client.impl.ChatImpl;
import com.dorvolio.live.client.impl.GameImpl;
import com.dorvolio.live.client.impl.GameState;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.UserImpl;
import com.dorvolio.live.util.LogDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <code>GameChannelHandler</code> handler processes game event notifications received from the game list
 * channel according to different event values received. It also calls the user's game list and game listeners
 * to notify about received events.
 */
@SuppressWarnings("unchecked")
public class GameChannelHandler extends GenericListChannelHandler {

    /**
     * Each constant is a "tid" value that the base class uses to pick a handler, so it must match
     * the event name sent on the channel exactly.
     */
    protected static final String EVENT_GAME_LIST = "GameList";
    protected static final String EVENT_GAME = "Game";
    protected static final String EVENT_GAME_REMOVE = "GameRemove";
    protected static final String EVENT_FULL_GAME = "FullGame";
    protected static final String EVENT_GAME_STATE = "GameState";
    protected static final String EVENT_ADJUST_CLOCKS = "AdjustClocks";

    protected class GameListEventHandler extends GenericListEventHandler<Game> {

        @Override
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String gameListEventS)
                throws HandlerException {

            // A null map means there was nothing to report, so the list listener is called only
            // when a map is returned.
            Map<String, Game> gameMap = doHandleEvent(channelId, user, data, EVENT_GAME_LIST, "games");

            // "total" is optional and is passed on as null when absent. A value outside the int
            // range is truncated by intValue().
            Long total = (Long) data.get("total");

            if (gameMap != null && user.getGameListListener() != null) {
                user.getGameListListener().onGameListReceived(user.getSubscriptionIdFor(channelId), gameMap.values(),
                        total != null ? total.intValue() : null);
            }
        }

        /**
         * The game is always parsed and returned, even when no map is supplied to collect it.
         */
        @Override
        public Game createEntityFromObjectAndPutToMap(Map<String, Game> gameMap, Object obj, SystemUserImpl user,
                                                      String eventName) {
            GameImpl game = ParseUtils.parseGame(obj, user);
            if (gameMap != null) {
                // Games are keyed by the id's string form, so when an id appears twice the last
                // parsed game wins.
                gameMap.put(game.getId().toString(), game);
            }
            return game;
        }
    }

    protected class GameAddedEventHandler extends GenericEventHandler {
        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String gameAddEventS)
                throws HandlerException {
            // A missing "game" entry throws HandlerException, which reaches handle() and is logged
            // there.
            Map gameValue = (Map) data.get("game");
            if (gameValue != null) {
                Game game = ParseUtils.parseGame(gameValue, user);

                // notify listener
                if (user.getGameListListener() != null) {
                    user.getGameListListener().onGameItemAdded(user.getSubscriptionIdFor(channelId), game);
                }
            } else {
                throw new HandlerException(formatErrorMessage(channelId, EVENT_GAME));
            }
        }
    }

    protected class GameRemovedEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String gameEventRemove)
                throws HandlerException {
            Object gameValue = data.get("game");
            // A "game" entry that is missing or is not a map is rejected. An "id" that is absent
            // is passed to the listener as null.
            if (gameValue != null && gameValue instanceof Map) {
                Long gameId = (Long) ((Map) gameValue).get("id");
                // notify listener
                if (user.getGameListListener() != null) {
                    user.getGameListListener().onGameItemRemoved(user.getSubscriptionIdFor(channelId), gameId);
                }
            } else {
                throw new HandlerException(formatErrorMessage(channelId, EVENT_GAME_REMOVE));
            }
        }
    }

    protected class FullGameEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String fullGameEvent)
                throws HandlerException {

            Map gameMap = ParseUtils.extractGameMap(data);

            GameImpl oldGame = ParseUtils.extractGame(user, gameMap);

            GameState gameState = ParseUtils.parseGameState(gameMap);
            // Only strictly older snapshots are dropped. With 12 moves in memory, a full game
            // carrying 10 is ignored, while one carrying 12 or more replaces the game.
            if (oldGame != null && oldGame.getMoveCount() > gameState.moveCount) {
                // game move count is greater then new one. It means that new game state received from fullgame
                // event is older than the current in-memory state
                // so exit
                return;
            }

            // A new game object replaces the in-memory one, so client-side state held by the old
            // object has to be copied over below.
            GameImpl game = ParseUtils.parseGame(gameMap, user);
            game.update(user, gameState, true);

            Object ratingchanges = data.get("ratingchanges");
            if (ratingchanges != null && ratingchanges instanceof Object[] ) {
                // set rating changes
                Object[] ratingChanges = (Object[]) ratingchanges;
                // Rating changes are applied only when there are exactly two entries, so a
                // different length leaves them unset. A null entry stays null, which keeps each
                // value in its position.
                if (ratingChanges.length == 2) {
                    List<Integer> ratingChangesList = new ArrayList<Integer>();
                    for (Object ratingChange : ratingChanges) {
                        Long longRatingChange = (Long) ratingChange;
                        ratingChangesList.add(longRatingChange != null ? (Integer) longRatingChange.intValue() : null);
                    }
                    game.setPossibleRatingChanges(ratingChangesList);
                }
            }

            Object top = data.get("top");
            // A "top" value that is not a Boolean throws ClassCastException here.
            Boolean bTop = top != null ? (Boolean) top : null;
            if (bTop != null) {
                game.setTopObserved(bTop);
            }

            if (oldGame != null) {
                // transfer observer information from the old game to the new game object
                User observer = oldGame.getObserver();
                if (observer != null) {
                    game.setObserver(observer);
                }
                // An explicit "top" in this message takes precedence over the previous game's
                // flag.
                if (bTop == null) {
                    // use topness information previously received
                    game.setTopObserved(oldGame.isTopObserved());
                }
            }

            // An observer, unlike a player, also enters the game's chat.
            if (game.isPlayer(user.getUsername())) {
                user.notifyPlayedGameStarted(game);
            } else {
                user.notifyObservedGameStarted(game);
                user.enterChat(ChatImpl.createChatForGame(game, UserRoleEnum.Observer, user));
            }

            // notify listener
            GameListener listener = user.getGameListener();
            if (listener != null) {
                listener.onGameReset(game);
            }
        }
    }

    protected class GameStateEventHandler extends GenericEventHandler {
        @Override
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String gameUpdateEventS) throws Exception {
            LogDebug.debug("GameState 1: user=" + user.getUsername() + ", channelId=" + channelId + ", data=" + data);
            Map gameMap = ParseUtils.extractGameMap(data);

            GameImpl game = ParseUtils.extractGame(user, gameMap);
            // States for games not known to this user are dropped without notifying anyone.
            if (game != null) {

                GameState gameState = ParseUtils.parseGameState(gameMap);

                LogDebug.debug("GameState 2: user=" + user.getUsername() +
                        ", gameId=" + gameState.gameId + ", game.moveCount=" + game.getMoveCount() + ", gameState.moveCount=" + gameState.moveCount);

                // A state with the same move count is still applied and reported. Only states
                // behind the in-memory move count are skipped, and no listener is called for them.
                if (game.getMoveCount() <= gameState.moveCount) {
                    LogDebug.debug("GameState 3: user=" + user.getUsername() +
                            ", gameId=" + gameState.gameId + ", gameState.moveCount=" + gameState.moveCount);

                    game.update(user, gameState, false);

                    // notify listener
                    GameListener listener = user.getGameListener();
                    if (listener != null) {
                        listener.onGameUpdated(game);
                    }
                }
            }
        }
    }

    protected class AdjustClocksEventHandler extends GenericEventHandler {
        @Override
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String adjustClocksS) throws Exception {
            Long gameId = (Long) data.get("gid");
            Object playerObject = data.get("player");
            Long newClockValue = (Long) data.get("clock");
            Long clockAdjustment = (Long) data.get("adjustclock");
            Long resultClock = (Long) data.get("resultclock");

            UserImpl player = ParseUtils.parseUser(playerObject);

            // Played games are searched before observed ones, so a game that is in both lists
            // resolves to the played one.
            GameImpl game = user.getPlayedGameById(gameId);
            if (game == null) {
                game = user.getObservedGameById(gameId);
            }

            if (game != null) {
                // The model's clock changes only when both the player and "resultclock" are
                // present. The listener is still called, and may receive nulls.
                if (player != null && resultClock != null) {
                    game.adjustClock(player.getUsername(), resultClock);
                }

                // Values outside the int range are truncated by intValue().
                Integer intNewClockValue = newClockValue != null ? newClockValue.intValue() : null;
                Integer intClockAdjustment = clockAdjustment != null ? clockAdjustment.intValue() : null;
                Integer intResultClock = resultClock != null ? resultClock.intValue() : null;

                // notify listener
                GameListener gameListener = user.getGameListener();
                if (gameListener != null) {
                    gameListener.onGameClockAdjusted(game, player, intNewClockValue,
                            intClockAdjustment, intResultClock);
                }

            }
        }
    }

    @Override
    protected Map<String, EventHandler> initEventHandlers() {
        // The inherited handlers are kept, and any of them registered under one of these names is
        // replaced.
        final Map<String, EventHandler> rv = super.initEventHandlers();

        rv.put(EVENT_GAME_LIST, new GameListEventHandler());
        rv.put(EVENT_GAME, new GameAddedEventHandler());
        rv.put(EVENT_GAME_REMOVE, new GameRemovedEventHandler());
        rv.put(EVENT_FULL_GAME, new FullGameEventHandler());
        rv.put(EVENT_GAME_STATE, new GameStateEventHandler());
        rv.put(EVENT_ADJUST_CLOCKS, new AdjustClocksEventHandler());

        return rv;
    }

    @Override
    protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl user) {
        // This may be null when the user has no game list listener.
        return user.getGameListListener();
    }
}
