/*
 * Dispatches game-related server events on a channel to handlers that parse the payload with
 * ParseUtils, update the user's in-memory games and notify listeners. initEventHandlers adds six
 * event names to the inherited map: GameList, Game and GameRemove report to the user's game list
 * listener, while FullGame, GameState and AdjustClocks change played or observed games held by
 * SystemUserImpl and report to the game listener. doHandleGameState is shared logic that applies a
 * snapshot and derives move, draw and server-status callbacks by comparing the game before and
 * after. updateGame merges a full-game payload into a known game or marks a new one as started.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.Constants;
import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.GameListener;
import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.UserRoleEnum;
import com.dorvolio.live.client.impl.ChatImpl;
import com.dorvolio.live.client.impl.GameImpl;
import com.dorvolio.live.client.impl.GameState;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.TimeoutDetector;
import com.dorvolio.live.client.impl.UserImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Game channel handler
 */
public class GameChannelHandler extends GenericListChannelHandler {


	/**
	 * Init events to handlers mapping
	 *
	 * @return Map of event ids to handlers
	 */
	@Override
	protected Map<String, EventHandler> initEventHandlers() {
		// Builds on the parent's mapping so its generic entries stay registered; a parent entry
		// with one of these keys would be replaced.
		final Map<String, EventHandler> rv =
				super.initEventHandlers();
		rv.put(EVENT_GAME_LIST, new GameListEventHandler());
		rv.put(EVENT_GAME, new GameAddedEventHandler());
		rv.put(EVENT_GAME_REMOVE, new GameRemovedEventHandler());
		rv.put(EVENT_FULL_GAME, new FullGameEventHandler());
		rv.put(EVENT_GAME_STATE, new GameStateEventHandler());
		rv.put(EVENT_ADJUST_CLOCKS, new AdjustClocksEventHandler());
		return rv;
	}

	@Override
	protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl sysUser) {
		// The same listener that receives the game list callbacks below also receives pagination
		// info.
		return sysUser.getGameListListener();
	}

	/**
	 * Game list event handler
	 */
	protected class GameListEventHandler
			extends GenericListEventHandler<Game> {

		public void handleEvent(String channelId, SystemUserImpl sysUser,
		                        Map data, String eventId) throws HandlerException {

			// A null result from the inherited helper skips the callback entirely.
			final Map<String, Game> gamesMap = doHandleEvent(channelId, sysUser, data,
					EVENT_GAME_LIST, "games");

			final Long pagesAmount = (Long) data.get("total");

			if (gamesMap != null && sysUser.getGameListListener() != null) {
				// total is narrowed with intValue; when it is absent the listener receives null,
				// not zero.
				sysUser.getGameListListener().onGameListReceived(
						sysUser.getSubscriptionIdFor(channelId),
						gamesMap.values(),
						pagesAmount != null ? pagesAmount.intValue() : null);
			}
		}

		@Override
		public Game createEntityFromObjectAndPutToMap(Map<String, Game> gamesMap,
		                                              Object gameValue, SystemUserImpl sysUser,
		                                              String errorMessagePrefix) {
			final GameImpl game = ParseUtils.parseGame(gameValue, sysUser);
			if (gamesMap != null) {
				// Keys are the id's string form, so a second game with the same id replaces the
				// first in the map.
				gamesMap.put(game.getId().toString(), game);
			}
			return game;
		}
	}

	/**
	 * Game added event handler
	 */
	protected class GameAddedEventHandler extends GenericEventHandler {

		public void doHandleEvent(String channelId, SystemUserImpl sysUser,
		                          Map data, String eventId) throws HandlerException {
			// A missing "game" entry raises HandlerException; a value that is not a Map fails the
			// cast with ClassCastException instead.
			final Map gameValue = (Map) data.get("game");

			if (gameValue != null) {
				final Game game = ParseUtils.parseGame(gameValue, sysUser);

				if (sysUser.getGameListListener() != null) {
					sysUser.getGameListListener().onGameItemAdded(
							sysUser.getSubscriptionIdFor(channelId), game);
				}
			} else
				throw new HandlerException(formatErrorMessage(channelId, EVENT_GAME));
		}
	}

	/**
	 * Game removed event handler
	 */
	protected class GameRemovedEventHandler extends GenericEventHandler {

		public void doHandleEvent(String channelId, SystemUserImpl sysUser,
		                          Map data, String eventId) throws HandlerException {
			final Object gameValue = data.get("game");
			// Here a non-map value is reported as HandlerException too, and the instanceof test
			// alone already rejects null.
			if (gameValue != null && gameValue instanceof Map) {
				// Only the id is read; if the map has no "id" the listener is still called, with
				// null.
				final Long gameId = (Long) ((Map) gameValue).get("id");
				if (sysUser.getGameListListener() != null) {
					sysUser.getGameListListener().onGameItemRemoved(
							sysUser.getSubscriptionIdFor(channelId),
							gameId);
				}
			} else {
				throw new HandlerException(formatErrorMessage(channelId, EVENT_GAME_REMOVE));
			}
		}
	}

	/**
	 * Full game event handler
	 */
	protected class FullGameEventHandler extends GenericEventHandler {

		public void doHandleEvent(String channelId, SystemUserImpl sysUser,
		                          Map data, String eventId) throws HandlerException {
			Constants.LOG.warn("FullGame: user=" + sysUser.getUsername() + ", data=" + data);
			Map gameMap = ParseUtils.extractGameMap(data);

			// oldGame, when present, is compared below by sequence number against the incoming
			// snapshot.
			GameImpl oldGame = ParseUtils.extractGame(sysUser, gameMap);

			// Only strictly older snapshots are dropped. With 12 moves in memory, a full game
			// carrying 10 is ignored, while one carrying 12 or more is merged into it.
			if (oldGame != null && oldGame.getSeq() > ParseUtils.parseGameState(gameMap, sysUser, false).seq) {
				// game move count is greater then new one. It means that new game state received from fullgame
				// event is older than the current in-memory state
				// so exit
				return;
			}

			final GameImpl game = updateGame(data, sysUser);
			if (game != null) {
				final Object ratingchanges = data.get("ratingchanges");
				// The instanceof test also excludes null; each element is cast to Long, so a
				// non-Long entry throws ClassCastException.
				if (ratingchanges != null && ratingchanges instanceof Object[]) {
					final Object[] ratingChanges = (Object[]) ratingchanges;
					final List<Long> ratingChangesList = new ArrayList<Long>();
					for (Object ratingChange : ratingChanges) {
						ratingChangesList.add((Long) ratingChange);
					}
					game.setPossibleRatingChanges(ratingChangesList);
				}

				Boolean topObserved = (Boolean) data.get("top");
				// Without an explicit "top" in this message, a known game keeps its previous flag.
				if (topObserved != null) {
					game.setTopObserved(topObserved);
				}

				// A player gets the game registered as played; anyone else has it registered as
				// observed and joins the game's chat with the observer role.
				if (game.isPlayer(sysUser.getUsername())) { // If user is player
					sysUser.notifyPlayedGameStarted(game);
				} else { // user is observer
					sysUser.notifyObservedGameStarted(game);
					sysUser.enterChat(ChatImpl.createChatForGame(game, UserRoleEnum.Observer, sysUser));
				}

				if (sysUser.getGameListener() != null) {
					// A game at seq 0 that has not ended gets onGameStarted before
					// onFullGameReceived; at seq 5 only onFullGameReceived fires.
					if (game.getSeq() == 0 && (!game.isEnded())) {
						sysUser.getGameListener().onGameStarted(game);
					}
					sysUser.getGameListener().onFullGameReceived(game);
					// updateState runs after the listener has seen the ended game, and only when a
					// listener is registered.
					if (game.isEnded()) {
						game.updateState();
					}
				}
			} else {
				handleUnsupported(channelId, sysUser, data);
			}
		}
	}


	/**
	 * Game state event handler
	 */
	protected class GameStateEventHandler extends GenericEventHandler {
		@Override
		protected void doHandleEvent(String channelId, SystemUserImpl sysUser, Map data, String eventId) throws Exception {
			Constants.LOG.warn("GameState: user=" + sysUser.getUsername() + ", data=" + data);
			final Map gameMap = ParseUtils.extractGameMap(data);
			final GameImpl game = ParseUtils.extractGame(sysUser, gameMap);
			// A state for a game the user does not hold is ignored without error.
			if (game != null) {
				final GameState gameState = ParseUtils.parseGameState(gameMap, sysUser, true);
				doHandleGameState(sysUser, game, gameState);
			}
		}
	}


	/**
	 * Adjust clock events handler
	 */
	protected class AdjustClocksEventHandler extends GenericEventHandler {
		@Override
		protected void doHandleEvent(String channelId, SystemUserImpl sysUser, Map data, String eventId) throws Exception {
			Constants.LOG.warn("INFO: AdjustClocks: user=" + sysUser.getUsername() + ", data=" + data);
			// Each numeric field is cast straight to Long, so it must be a Long or absent.
			Long gameId = (Long) data.get("gid");
			Object playerObject = data.get("player");
			Long newClockValue = (Long) data.get("clock");
			Long clockAdjustment = (Long) data.get("adjustclock");
			Long resultClock = (Long) data.get("resultclock");

			UserImpl player = ParseUtils.parseUser(playerObject);

			// Played games are searched first, then observed ones; an id found in neither drops
			// the event.
			GameImpl game = sysUser.getPlayedGameById(gameId);
			if (game == null) {
				game = sysUser.getObservedGameById(gameId);
			}

			if (game != null) {
				// The in-memory clock changes only when both player and resultclock are present,
				// yet the listener is notified either way.
				if (player != null && resultClock != null) {
					game.adjustClock(player.getUsername(), resultClock);
				}

				// intValue keeps only the low 32 bits, so a value outside int range would wrap;
				// absent values stay null.
				Integer intNewClockValue = newClockValue != null ? newClockValue.intValue() : null;
				Integer intClockAdjustment = clockAdjustment != null ? clockAdjustment.intValue() : null;
				Integer intResultClock = resultClock != null ? resultClock.intValue() : null;

				// notify listener
				GameListener gameListener = sysUser.getGameListener();
				if (gameListener != null) {
					gameListener.onGameClockAdjusted(game, player, intNewClockValue,
							intClockAdjustment, intResultClock);
				}

			}
		}
	}


	// ----------------------------------------------------------------------
	// Static methods
	// ----------------------------------------------------------------------

	/**
	 * Do handle game state
	 *
	 * @param sysUser   - user world
	 * @param game      - game
	 * @param gameState - game state
	 * @throws HandlerException if any error during game state handling
	 */
	protected static void doHandleGameState(SystemUserImpl sysUser, GameImpl game, GameState gameState)
			throws HandlerException {
		// Applies a snapshot to a game and fires listener callbacks by comparing draw makers and
		// server status captured before the update with those after it.
		if (game != null && gameState != null) {
			final Collection<UserImpl> prevDrawMakers =
					game.getDrawMakers();

			// Copies the previous draw makers before any update so they can still be compared
			// after the game changes.
			final Set<UserImpl> prevDrawMakersSet = new LinkedHashSet<UserImpl>();
			if (prevDrawMakers != null && !prevDrawMakers.isEmpty()) {
				prevDrawMakersSet.addAll(prevDrawMakers);
			}

			final Game.ServerStatus oldServerStatus =
					game.getServerStatus();

			UserImpl drawRejector;
			final GameListener listener = sysUser.getGameListener();

			// A repeated state is applied without the seq check, and draw callbacks are derived
			// even when the draw set is unchanged.
			if (gameState.repeated != null && gameState.repeated) {
				game.update(gameState);

				// Move callbacks need at least one encoded move; the timeout detector runs only
				// when isMoveOf reports this user's turn.
				if (game.getEncodedMoves().length() > 0) {
					if (game.isMoveOf(sysUser)) {
						TimeoutDetector.detectTimeout(sysUser, game);
					}
					if (listener != null) {
						listener.onMoveMade(game, game.getLastMoveMaker(), game.getLastMove());
					}
				}

				// Draws becoming empty means a rejection: with players A and B and previous draws
				// {A}, removing A leaves B as the rejector; if both had offered, nobody remains
				// and the rejector is null.
				if (!prevDrawMakersSet.isEmpty() && (gameState.draws.isEmpty())) {
					final LinkedHashSet<UserImpl> playersSet =
							new LinkedHashSet<UserImpl>(gameState.players);
					playersSet.removeAll(prevDrawMakersSet);
					drawRejector = !playersSet.isEmpty() ? playersSet.iterator().next() : null;
					game.resetDrawMakers();
					if (listener != null) {
						listener.onDrawRejected(game, drawRejector);
					}
				} else if (gameState.draws.containsAll(gameState.players)) {
					if (listener != null) {
						listener.onDrawAccepted(game, game.getLastDrawMaker());
					}
				} else if (!gameState.draws.isEmpty()) {
					if (listener != null) {
						listener.onDrawOffered(game, game.getLastDrawMaker());
					}
				}
			} else {
				// Only a higher seq is applied here: with the game at seq 7, a state with seq 7
				// fires no onMoveMade. seq is unboxed, so it must not be null.
				if (game.getSeq() < gameState.seq) {
					game.update(gameState);
					if (game.getEncodedMoves().length() > 0) {
						if (game.isMoveOf(sysUser)) {
							TimeoutDetector.detectTimeout(sysUser, game);
						}
						if (listener != null) {
							listener.onMoveMade(game, game.getLastMoveMaker(), game.getLastMove());
						}
					}
				}

				final LinkedHashSet<UserImpl> curDrawMakersSet =
						new LinkedHashSet<UserImpl>(gameState.draws);

				// Draw callbacks fire only when the set of draw makers changed; update is called
				// again so draw data is applied even if the seq check skipped it.
				if (!curDrawMakersSet.equals(prevDrawMakersSet)) {
					game.update(gameState);
					if (!prevDrawMakersSet.isEmpty() && (gameState.draws.isEmpty())) {
						final LinkedHashSet<UserImpl> playersSet =
								new LinkedHashSet<UserImpl>(gameState.players);
						playersSet.removeAll(prevDrawMakersSet);
						drawRejector = !playersSet.isEmpty() ? playersSet.iterator().next() : null;
						game.resetDrawMakers();
						if (listener != null) {
							listener.onDrawRejected(game, drawRejector);
						}
					} else if (gameState.draws.containsAll(gameState.players)) {
						if (listener != null) {
							listener.onDrawAccepted(game, game.getLastDrawMaker());
						}
					} else if (!gameState.draws.isEmpty()) {
						if (listener != null) {
							listener.onDrawOffered(game, game.getLastDrawMaker());
						}
					}
				} else {
					// With no draw change the state is still passed to update whatever its seq.
					game.update(gameState);
				}
			}

			if (listener != null) {
				// The three tests cover null to non-null, non-null to null and a changed value;
				// null to null fires nothing.
				if (((game.getServerStatus() != null) && (oldServerStatus == null))
						|| ((game.getServerStatus() == null) && (oldServerStatus != null))
						|| ((game.getServerStatus() != null)
						&& !game.getServerStatus().equals(oldServerStatus))) {
					listener.onServerStatusChanged(game, oldServerStatus, game.getServerStatus());
				}
			}
		}
	}

	/**
	 * Only non-null fields of the parsed game overwrite the known game's status, players, start
	 * time, time config and rated flag; the rest reaches it through update with a non-repeated
	 * GameState.
	 */
	private static GameImpl updateGame(Map data, SystemUserImpl sysUser) {
		GameImpl aGame = ParseUtils.parseGame(data.get("game"), sysUser);
		GameImpl userGame = sysUser.getPlayedGameById(aGame.getId());
		if (userGame == null)
			userGame = sysUser.getObservedGameById(aGame.getId());
		if (userGame != null) {
			if (aGame.getServerStatus() != null)
				userGame.setServerStatus(aGame.getServerStatus());
			if (aGame.getPlayers() != null)
				userGame.setPlayers(aGame.getPlayers());
			if (aGame.getStartTime() != null)
				userGame.setStartTime(aGame.getStartTime());
			if (aGame.getGameTimeConfig() != null)
				userGame.setGameTimeConfig(aGame.getGameTimeConfig());
			if (aGame.isRated() != null)
				userGame.setRated(aGame.isRated());

			GameState gameState = new GameState(
					aGame.getId(),
					aGame.getServerStatus(),
					aGame.getPlayers(),
					aGame.getAbortables(),
					aGame.getSeq(),
					aGame.getEncodedMoves(),
					aGame.getClocks(),
					new ArrayList<UserImpl>(aGame.getDrawMakers()),
					false,
					aGame.getGameResults(),
					aGame.getGrudgeMatchScores(),
					aGame.getGameAge(),
					aGame.getTournamentId(),
					aGame.getTournamentScores(),
					aGame.getToggleRates()
			);
			userGame.update(gameState);
			aGame = userGame;
		} else {
			// A game the user does not hold yet is returned as parsed and marked Started; it is
			// not added to the user's games here.
			aGame.setState(Game.State.Started);
		}
		return aGame;
	}


	// ----------------------------------------------------------------------
	// Data
	// ----------------------------------------------------------------------

	protected static final String EVENT_GAME_LIST = "GameList";

	/**
	 * Event names used as keys in initEventHandlers.
	 */
	protected static final String EVENT_GAME = "Game";

	protected static final String EVENT_GAME_REMOVE = "GameRemove";

	protected static final String EVENT_FULL_GAME = "FullGame";

	protected static final String EVENT_GAME_STATE = "GameState";

	protected static final String EVENT_ADJUST_CLOCKS = "AdjustClocks";
}
