/*
 * Holds one snapshot of a game as parsed from a server message, covering identifiers, server
 * status, players, moves, clocks, draw offers, results and tournament data, all in public final
 * fields set once by the constructor. The constructor wraps players, abortables, clocks and draws
 * in unmodifiable views and turns a null one into an empty list, so readers can test them without
 * null checks. results is wrapped too but stays null when absent, and the remaining lists are
 * stored as passed.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Game;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GameState {

	public final Long gameId;

	public final Game.ServerStatus serverStatus;

	public final List<UserImpl> players;

	public final List<Boolean> abortables;

	/**
	 * Sequence number that handlers compare with the in-memory game's seq to decide whether this
	 * snapshot is newer.
	 */
	public final Integer seq;

	public final String moves;

	public final List<Long> clocks;

	/**
	 * Players currently offering a draw; never null, so the handler can call isEmpty and
	 * containsAll on it and compare it with players to tell offer, acceptance and rejection apart.
	 */
	public final List<UserImpl> draws;

	public final Boolean repeated;

	public final List<Game.Result> results;

	public final Long gameAge;

	public final List<Double> grudgeMatchScores;

	public final Long tournamentId;

	public final List<Double> tournamentScores;

	public final List<Long> toggleRates;

	public GameState(Long gameId, Game.ServerStatus serverStatus,
	                 List<UserImpl> players, List<Boolean> abortables, Integer seq, String moves,
	                 List<Long> clocks, List<UserImpl> draws, Boolean repeated,
	                 List<Game.Result> results, List<Double> grudgeMatchScores,
	                 Long gameAge,
	                 Long tournamentId, List<Double> tournamentScores, List<Long> toggleRates) {
		this.gameId = gameId;
		this.serverStatus = serverStatus;
		// unmodifiableList returns a read-only view without copying, so later changes to the
		// caller's list still show through this field.
		this.players = (players != null)
				? (Collections.<UserImpl>unmodifiableList(players))
				: (Collections.<UserImpl>unmodifiableList(new LinkedList<UserImpl>()));
		this.abortables = (abortables != null)
				? (Collections.unmodifiableList(abortables))
				: (Collections.<Boolean>unmodifiableList(new LinkedList<Boolean>()));
		this.seq = seq;
		this.moves = moves;
		this.clocks = (clocks != null)
				? (Collections.<Long>unmodifiableList(clocks))
				: (Collections.<Long>unmodifiableList(new LinkedList<Long>()));
		this.draws = (draws != null)
				? (Collections.<UserImpl>unmodifiableList(draws))
				: (Collections.<UserImpl>unmodifiableList(new LinkedList<UserImpl>()));
		this.repeated = repeated;
		// Unlike the four lists above, a missing results list is kept as null rather than replaced
		// with an empty one.
		this.results = (results != null) ? (Collections.unmodifiableList(results)) : null;
		this.grudgeMatchScores = grudgeMatchScores;
		this.gameAge = gameAge;
		this.tournamentId = tournamentId;
		this.tournamentScores = tournamentScores;
		this.toggleRates = toggleRates;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append("{");
		sb.append("gameId=").append(gameId);
		sb.append(", serverStatus=").append(serverStatus);
		// Players and draws are printed through UserImpl.usersShortlyToString instead of the
		// lists' own toString.
		sb.append(", players=").append(UserImpl.usersShortlyToString(players));
		sb.append(", abortables=").append(abortables);
		sb.append(", seq=").append(seq);
		sb.append(", moves=").append(moves);
		sb.append(", clocks=").append(clocks);
		sb.append(", draws=").append(UserImpl.usersShortlyToString(draws));
		sb.append(", repeated=").append(repeated);
		sb.append(", results=").append(results);
		sb.append(", grudgeMatchScores=").append(grudgeMatchScores);
		sb.append(", tournamentId=").append(tournamentId);
		sb.append(", tournamentScores=").append(tournamentScores);
		sb.append(", toggleRates=").append(toggleRates);
		sb.append("}");
		return sb.toString();
	}
}
