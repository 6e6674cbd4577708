/*
 * Holds one game's mutable state: update copies a server game state into it, and the move, draw
 * and clock queries read those fields. isMoveOf and getLastMoveMaker pick a player from the parity
 * of seq, so both need players and seq set by an update first. state changes only through setState
 * or updateState, and the start time, time config, rating, rating changes and top-observed flag
 * come only from their setters.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.User;
import com.dorvolio.live.util.GameTimeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A game as the user knows it. Its state comes from the server's game state messages through
 * update. The players are in their moving order (the first moves first), the clocks in the players'
 * order, seq is the number of moves made and the moves are separated by single spaces.
 */
public class GameImpl implements Game {

    private final Long id;
    /**
     * Never reset by update; updateState can only move it to Ended.
     */
    private State state;
    private Long startTime;
    private GameTimeConfig gameTimeConfig;
    private Boolean rated;
    private List<Long> possibleRatingChanges;
    private boolean topObserved;

    private ServerStatus serverStatus;
    private List<UserImpl> players;
    private List<Boolean> abortables;
    private Integer seq;
    private String encodedMoves;
    private List<Long> clocks;
    private List<UserImpl> drawMakers;
    private List<Result> gameResults;
    private Long gameAge;
    private List<Double> grudgeMatchScores;
    private Long tournamentId;
    private List<Double> tournamentScores;
    private List<Long> toggleRates;

    public GameImpl(Long id) {
        this.id = id;
    }

    /**
     * Copies the state's fields. The players are kept when the state has none; the clocks and draw
     * makers are copied into lists of the game's own.
     */
    public void update(GameState gameState) {
        serverStatus = gameState.serverStatus;
        // A state with an empty player list keeps the known players, so a message without players
        // does not erase them; the list itself must not be null.
        if (!gameState.players.isEmpty()) {
            players = gameState.players;
        }
        abortables = gameState.abortables;
        seq = gameState.seq;
        encodedMoves = gameState.moves;
        // Own copies, so adjustClock and resetDrawMakers change the game's lists and never the
        // GameState's; both source lists must be non-null for the ArrayList copy.
        clocks = new ArrayList<Long>(gameState.clocks);
        drawMakers = new ArrayList<UserImpl>(gameState.draws);
        gameResults = gameState.results;
        gameAge = gameState.gameAge;
        grudgeMatchScores = gameState.grudgeMatchScores;
        tournamentId = gameState.tournamentId;
        tournamentScores = gameState.tournamentScores;
        toggleRates = gameState.toggleRates;
    }

    public boolean isMoveOf(User user) {
        // Even seq means the first player moves: seq 0 gives players[0], seq 3 gives players[1].
        return players.get(seq % 2).equals(user);
    }

    public UserImpl getLastMoveMaker() {
        // After seq 3, (3 - 1) % 2 = 0 gives the first player; with seq 0 the index is -1, so call
        // it only after a move has been made.
        return players.get((seq - 1) % 2);
    }

    public String getLastMove() {
        // Takes the text after the last space: "e4 e5 Nf3" gives "Nf3"; with no space lastIndexOf
        // is -1, so the whole string is returned.
        return encodedMoves.substring(encodedMoves.lastIndexOf(' ') + 1);
    }

    public boolean isPlayer(String username) {
        for (UserImpl player : players) {
            if (player.getUsername().equals(username)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A game is ended when it has results.
     */
    public boolean isEnded() {
        // Null and empty results both count as not ended.
        return gameResults != null && !gameResults.isEmpty();
    }

    public void updateState() {
        if (isEnded()) {
            state = State.Ended;
        }
    }

    /**
     * Sets the clock of the player with that username.
     */
    public void adjustClock(String username, Long clock) {
        // No break, so every player with the username gets the clock; clocks must be as long as
        // players since both share indexes.
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getUsername().equals(username)) {
                clocks.set(i, clock);
            }
        }
    }

    public UserImpl getLastDrawMaker() {
        // The latest draw maker is the last list entry; null when there is none.
        return drawMakers.isEmpty() ? null : drawMakers.get(drawMakers.size() - 1);
    }

    public void resetDrawMakers() {
        // A new list rather than clear, so a list got earlier from getDrawMakers keeps its
        // entries.
        drawMakers = new ArrayList<UserImpl>();
    }

    @Override
    public Long getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public GameTimeConfig getGameTimeConfig() {
        return gameTimeConfig;
    }

    public void setGameTimeConfig(GameTimeConfig gameTimeConfig) {
        this.gameTimeConfig = gameTimeConfig;
    }

    public Boolean isRated() {
        return rated;
    }

    public void setRated(Boolean rated) {
        this.rated = rated;
    }

    public List<Long> getPossibleRatingChanges() {
        return possibleRatingChanges;
    }

    public void setPossibleRatingChanges(List<Long> possibleRatingChanges) {
        this.possibleRatingChanges = possibleRatingChanges;
    }

    public boolean isTopObserved() {
        return topObserved;
    }

    public void setTopObserved(boolean topObserved) {
        this.topObserved = topObserved;
    }

    public ServerStatus getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(ServerStatus serverStatus) {
        this.serverStatus = serverStatus;
    }

    public List<UserImpl> getPlayers() {
        return players;
    }

    public void setPlayers(List<UserImpl> players) {
        this.players = players;
    }

    public List<Boolean> getAbortables() {
        return abortables;
    }

    public Integer getSeq() {
        return seq;
    }

    public String getEncodedMoves() {
        return encodedMoves;
    }

    public List<Long> getClocks() {
        return clocks;
    }

    public List<UserImpl> getDrawMakers() {
        return drawMakers;
    }

    public List<Result> getGameResults() {
        return gameResults;
    }

    public Long getGameAge() {
        return gameAge;
    }

    public List<Double> getGrudgeMatchScores() {
        return grudgeMatchScores;
    }

    public Long getTournamentId() {
        return tournamentId;
    }

    public List<Double> getTournamentScores() {
        return tournamentScores;
    }

    public List<Long> getToggleRates() {
        return toggleRates;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "id=" + id +
                ", state=" + state +
                ", serverStatus=" + serverStatus +
                ", players=" + players +
                ", seq=" + seq +
                ", moves=" + encodedMoves +
                ", clocks=" + clocks +
                ", draws=" + drawMakers +
                ", results=" + gameResults +
                ", topObserved=" + topObserved +
                '}';
    }
}
