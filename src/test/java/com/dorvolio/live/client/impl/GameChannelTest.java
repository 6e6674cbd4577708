/*
 * Checks how the client turns /game events into game listener calls, into the user's played and
 * observed games, and into messages it publishes back to the server. Tests script events through
 * send or game101 and then read calls, the user's games and server.getReceived(). start opens game
 * 101 with alice moving first and clears calls, so the later asserts see only what the following
 * GameState events cause. The final test depends on timing, because the client publishes Timeout
 * claims by itself later on, so it sleeps and polls with awaitReceived.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Game;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GameChannelTest extends LiveTestBase {

    /**
     * Alice is listed first and makes the first move: after 'e4' the client names her as its
     * maker.
     */
    private static final String ALICE_AND_BOB = "'players': [{'uid': 'alice'}, {'uid': 'bob'}], ";

    /** A FullGame or GameState of game 101, alice (moving first) against bob. */
    private void game101(String tid, String fields) throws Exception {
        // The caller's fields are spliced into the game object after the id and the players.
        send("/game", "{'tid': '" + tid + "', 'game': {'id': 101, " + ALICE_AND_BOB + fields + "}}");
    }

    /**
     * Game 101 at seq 0 with no moves and 600 on each clock; alice plays in it, so it is filed as
     * a played game.
     */
    private GameImpl start() throws Exception {
        game101("FullGame", "'seq': 0, 'moves': '', 'clocks': [600, 600], 'draws': []");
        calls.clear();
        return user.getPlayedGameById(101L);
    }

    @Test
    public void gameListIsReceivedInOrderWithItsPages() throws Exception {
        send("/game", "{'tid': 'GameList', 'total': 3, 'games': [{'id': 2}, {'id': 1}]}");
        Object[] args = lastCall("onGameListReceived");
        assertEquals(1L, args[0]);
        // The games keep the JSON order, 2 then 1, without sorting, and total comes as the third
        // argument.
        assertEquals(List.of(2L, 1L), each(args[1], Game::getId));
        assertEquals(3, args[2]);

        send("/game", "{'tid': 'GameList', 'games': [{'id': 4}]}");
        // Without total the third argument is null.
        assertNull(lastCall("onGameListReceived")[2]);
    }

    @Test
    public void gameItemIsAddedAndOneWithoutGameIsLogged() throws Exception {
        send("/game", "{'tid': 'Game', 'game': {'id': 3}}");
        Object[] args = lastCall("onGameItemAdded");
        assertEquals(1L, args[0]);
        assertEquals(3L, ((Game) args[1]).getId().longValue());

        calls.clear();
        // A Game event without a game is only logged, and the next valid one is still handled, so
        // one malformed event does not stop the handler.
        send("/game", "{'tid': 'Game'}");
        assertTrue(calls.isEmpty());
        assertTrue(logged.toString().contains("Malformed Game event received on channel /game"));
        send("/game", "{'tid': 'Game', 'game': {'id': 4}}");
        lastCall("onGameItemAdded");
    }

    @Test
    public void gameItemIsRemovedAndOneWithoutGameMapIsLogged() throws Exception {
        send("/game", "{'tid': 'GameRemove', 'game': {'id': 7}}");
        assertEquals(List.of(1L, 7L), List.of(lastCall("onGameItemRemoved")));

        calls.clear();
        // A game given as a number instead of an object is malformed as well.
        send("/game", "{'tid': 'GameRemove', 'game': 7}");
        assertTrue(calls.isEmpty());
        assertTrue(logged.toString().contains("Malformed GameRemove event"));
    }

    @Test
    public void fullGameOfAPlayedGameStartsIt() throws Exception {
        send("/game", "{'tid': 'FullGame', 'ratingchanges': [8, -8], 'game': {'id': 101, " + ALICE_AND_BOB
                + "'seq': 0, 'moves': '', 'clocks': [600, 600], 'draws': []}}");
        // Alice plays here, so onGameStarted comes before the full game, the game is Started, it
        // is not filed as observed and nothing goes to the server; the rating changes are kept as
        // longs.
        assertEquals(List.of("onGameStarted", "onFullGameReceived"), callNames());
        GameImpl game = user.getPlayedGameById(101L);
        assertSame(game, lastCall("onFullGameReceived")[0]);
        assertEquals(List.of(8L, -8L), game.getPossibleRatingChanges());
        assertEquals(Game.State.Started, game.getState());
        assertNull(user.getObservedGameById(101L));
        assertTrue(server.getReceived().isEmpty());
    }

    @Test
    public void fullGameOfAnObservedGameEntersItsChatAndKeepsItsTopFlag() throws Exception {
        String carolAndDave = "{'tid': 'FullGame', %s'game': {'id': 202, 'players': [{'uid': 'carol'}, {'uid': 'dave'}], "
                + "'seq': %d, 'moves': 'd4 d5 c4 e6 Nc3 Nf6', 'clocks': [300, 310], 'draws': []}}";
        // Carol and dave play, so alice only observes 202: there is no onGameStarted, and the
        // client sends EnterChat for the chat whose id is G plus the game id.
        send("/game", String.format(carolAndDave, "'top': true, ", 5));
        assertEquals(List.of("onFullGameReceived"), callNames());
        GameImpl game = user.getObservedGameById(202L);
        assertTrue(game.isTopObserved());
        assertEquals(Map.of("tid", "EnterChat", "id", "G202"), server.getReceived().get(0));

        // A newer seq, 6 after 5, updates the same game object, and the top flag stays set though
        // this event has none.
        send("/game", String.format(carolAndDave, "", 6));
        assertSame(game, user.getObservedGameById(202L));
        assertEquals(6, game.getSeq().intValue());
        assertTrue(game.isTopObserved());

        calls.clear();
        // The older seq 3 is ignored as a whole: no call, seq stays 6, and its top false does not
        // clear the flag.
        send("/game", String.format(carolAndDave, "'top': false, ", 3));
        assertTrue(calls.isEmpty());
        assertEquals(6, game.getSeq().intValue());
        assertTrue(game.isTopObserved());
    }

    @Test
    public void fullGameWithResultsEndsTheGame() throws Exception {
        send("/game", "{'tid': 'FullGame', 'game': {'id': 303, 'players': [{'uid': 'mia'}, {'uid': 'ned'}], "
                + "'seq': 2, 'moves': 'f3 e5', 'clocks': [280, 290], 'draws': [], 'results': ['Resigned', 'Win']}}");
        GameImpl game = (GameImpl) lastCall("onFullGameReceived")[0];
        assertEquals(Game.State.Ended, game.getState());
        // A results list ends the game, and each result maps by name onto Game.Result in order.
        assertEquals(List.of(Game.Result.Resigned, Game.Result.Win), game.getGameResults());
    }

    @Test
    public void aNewMoveIsReportedWithTheLiveUserAsItsMaker() throws Exception {
        GameImpl game = start();
        // Seq goes from 0 to 1 with one new move, so e4 is reported with alice, the live user
        // object, as its maker.
        game101("GameState", "'seq': 1, 'moves': 'e4', 'clocks': [590, 600], 'draws': []");
        Object[] args = lastCall("onMoveMade");
        assertSame(game, args[0]);
        assertSame(user, args[1]);
        assertEquals("e4", args[2]);

        game101("GameState", "'seq': 2, 'moves': 'e4 e5', 'clocks': [590, 595], 'draws': []");
        // The second move is bob's, given as a user equal to a new UserImpl for bob.
        assertEquals(List.of(new UserImpl("bob", false), "e5"), List.of(lastCall("onMoveMade")).subList(1, 3));
    }

    @Test
    public void staleStatesAndUnknownGamesReportNoMoveAndRepeatedOnesReportTheLastMoveAgain() throws Exception {
        start();
        game101("GameState", "'seq': 2, 'moves': 'e4 e5', 'clocks': [590, 595], 'draws': []");
        calls.clear();
        // Seq 1 after seq 2 is stale, and game 555 is unknown; neither reports anything.
        game101("GameState", "'seq': 1, 'moves': 'e4', 'clocks': [590, 600], 'draws': []");
        send("/game", "{'tid': 'GameState', 'game': {'id': 555, " + ALICE_AND_BOB + "'seq': 1, 'moves': 'e4', 'clocks': [1, 1], 'draws': []}}");
        assertTrue(calls.isEmpty());

        // With repeated true the same seq 2 reports the last move, e5, again.
        game101("GameState", "'repeated': true, 'seq': 2, 'moves': 'e4 e5', 'clocks': [590, 595], 'draws': []");
        assertEquals(List.of(new UserImpl("bob", false), "e5"), List.of(lastCall("onMoveMade")).subList(1, 3));
    }

    @Test
    public void drawsAreOfferedAcceptedAndRejected() throws Exception {
        GameImpl game = start();
        // A move and a draw offer in one state give two calls, the move first.
        game101("GameState", "'seq': 1, 'moves': 'e4', 'clocks': [590, 600], 'draws': [{'uid': 'alice'}]");
        assertEquals(List.of("onMoveMade", "onDrawOffered"), callNames());
        assertSame(user, lastCall("onDrawOffered")[1]);

        // Same seq with the offer gone: alice's offer counts as rejected by the other player, bob.
        game101("GameState", "'seq': 1, 'moves': 'e4', 'clocks': [590, 600], 'draws': []");
        assertEquals(List.of(game, new UserImpl("bob", false)), List.of(lastCall("onDrawRejected")));

        game101("GameState", "'seq': 1, 'moves': 'e4', 'clocks': [590, 600], 'draws': [{'uid': 'bob'}]");
        lastCall("onDrawOffered");
        // Bob offers, then alice joins the draws list, which counts as alice accepting.
        game101("GameState", "'seq': 1, 'moves': 'e4', 'clocks': [590, 600], 'draws': [{'uid': 'bob'}, {'uid': 'alice'}]");
        assertSame(user, lastCall("onDrawAccepted")[1]);
    }

    @Test
    public void serverStatusChangesAreReported() throws Exception {
        GameImpl game = start();
        // The first server status reported for the game gives null as the old status and
        // Maintenance as the new one.
        game101("GameState", "'serverstatus': 'Maintenance', 'seq': 0, 'moves': '', 'clocks': [600, 600], 'draws': []");
        assertEquals(List.of(game, "Maintenance"), List.of(lastCall("onServerStatusChanged")[0], lastCall("onServerStatusChanged")[2].toString()));
        assertNull(lastCall("onServerStatusChanged")[1]);

        calls.clear();
        game101("GameState", "'serverstatus': 'Maintenance', 'seq': 0, 'moves': '', 'clocks': [600, 600], 'draws': []");
        assertTrue(calls.isEmpty());
        // The same status again reports nothing; a state without serverstatus reports the change
        // back, from Maintenance to null.
        game101("GameState", "'seq': 0, 'moves': '', 'clocks': [600, 600], 'draws': []");
        assertEquals(Game.ServerStatus.Maintenance, lastCall("onServerStatusChanged")[1]);
        assertNull(lastCall("onServerStatusChanged")[2]);
    }

    @Test
    public void clocksAreAdjustedOnlyInKnownGames() throws Exception {
        GameImpl game = start();
        send("/game", "{'tid': 'AdjustClocks', 'gid': 101, 'player': {'uid': 'bob'}, 'clock': 595, 'adjustclock': 15, 'resultclock': 610}");
        assertEquals(List.of(game, new UserImpl("bob", false), 595, 15, 610), List.of(lastCall("onGameClockAdjusted")));
        // Bob's clock is the second, so it becomes the result clock, 610, while alice's keeps 600.
        assertEquals(List.of(600L, 610L), game.getClocks());

        calls.clear();
        send("/game", "{'tid': 'AdjustClocks', 'gid': 999, 'player': {'uid': 'bob'}, 'clock': 5, 'adjustclock': 5, 'resultclock': 5}");
        // An AdjustClocks for an unknown gid reports nothing.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void anEmptyClockOnTheUsersMoveIsClaimedUntilTheGameIsOver() throws Exception {
        start();
        game101("GameState", "'seq': 1, 'moves': 'e4', 'clocks': [0, 0], 'draws': []");
        game101("GameState", "'seq': 2, 'moves': 'e4 e5', 'clocks': [10, 0], 'draws': []");
        Thread.sleep(300);
        // No claim in either state: at seq 1 bob is to move, and at seq 2 alice is to move with 10
        // left.
        assertTrue(server.getReceived().isEmpty());

        game101("GameState", "'seq': 4, 'moves': 'e4 e5 Nf3 Nc6', 'clocks': [0, 5], 'draws': []");
        // At seq 4 alice is to move with her clock at 0, so the client publishes a Timeout for
        // game 101.
        awaitReceived(1);
        assertEquals(Map.of("tid", "Timeout", "gid", 101L), server.getReceived().get(0));
        awaitReceived(2);
        // The second message is the resent claim, which also reports onTimeoutRepublished.
        assertTrue(callNames().contains("onTimeoutRepublished"));

        game101("GameState", "'seq': 4, 'moves': 'e4 e5 Nf3 Nc6', 'clocks': [0, 5], 'draws': [], 'results': ['Timeout', 'Win']");
        Thread.sleep(2 * TimeoutDetector.RESENDING_PERIOD);
        // Once the results end the game, no claim is sent over two resend periods, so the count
        // stays at 2.
        assertEquals(2, server.getReceived().size());
    }

    private void awaitReceived(int count) throws InterruptedException {
        // Polls at most 30 times, 100 ms apart, about 3 s in all, and stops early once count
        // messages have arrived.
        for (int i = 0; i < 30 && server.getReceived().size() < count; i++) {
            Thread.sleep(100);
        }
        // Asserts the exact count, so one message too many fails as well.
        assertEquals(count, server.getReceived().size());
    }
}
