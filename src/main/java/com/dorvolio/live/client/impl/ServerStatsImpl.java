/*
 * Mutable holder of server-wide statistics returned through the ServerStats interface: integer
 * counts, per-transport-type Long maps, a String-keyed map, a MemoryUsage object and dispatch
 * figures. Each field is written only by its setter and returned unchanged by its getter, with no
 * validation or copying, so a map passed in stays shared with the caller. The only derived read is
 * getDcUsersCountFor, which looks up one transport type and falls back to zero. toString renders
 * every field except dcSpecCountries.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ClientTransportType;
import com.dorvolio.live.client.MemoryUsage;
import com.dorvolio.live.client.ServerStats;

import java.util.Map;

public class ServerStatsImpl implements ServerStats {

    private int usersCount;
    private int gamesCount;
    private int seeksCount;
    private int tournamentsCount;
    /**
     * Per-transport-type user counts; stays null until setUsersCounts is called.
     */
    private Map<ClientTransportType, Long> usersCounts;

    private int dcUsersCount;
    /**
     * Read by getDcUsersCountFor, which copes with this map being null.
     */
    private Map<ClientTransportType, Long> dcUsersCounts;

    private int dcUsersProp;
    private int dcGamesCount;
    private int dcGamesProp;
    /**
     * The only map keyed by String; it is left out of toString.
     */
    private Map<String, Long> dcSpecCountries;

    private MemoryUsage memoryUsage;

    private int minDispatchedActive;
    private int avgDispatchedActive;
    private int maxDispatchedActive;
    /**
     * Stored separately from maxDispatchedActive; the two are set independently and nothing keeps
     * them consistent.
     */
    private int dispatchedActiveMax;
    /**
     * The only non-integer statistic, kept as a double so fractional averages survive.
     */
    private double dispatchedTimeAverage;
    private int templateServletResponseSenderDirectCount;
    
    /**
     * Leaves every int at 0, the double at 0.0, and both maps and memoryUsage null until the
     * setters fill them.
     */
    public ServerStatsImpl() {
    }

    public int getUsersCount() {
		return usersCount;
	}

	public void setUsersCount(int usersCount) {
		this.usersCount = usersCount;
	}

	/**
	 * Returns the stored reference itself, so changes made through it are visible in this object;
	 * null if never set.
	 */
	@Override
	public Map<ClientTransportType, Long> getUsersCounts() {
		return usersCounts;
	}

	public void setUsersCounts(Map<ClientTransportType, Long> usersCounts) {
		this.usersCounts = usersCounts;
	}

	public int getGamesCount() {
		return gamesCount;
	}

	public void setGamesCount(int gamesCount) {
		this.gamesCount = gamesCount;
	}

	public int getSeeksCount() {
		return seeksCount;
	}

	public void setSeeksCount(int seeksCount) {
		this.seeksCount = seeksCount;
	}

	public int getTournamentsCount() {
		return tournamentsCount;
	}

	public void setTournamentsCount(int tournamentsCount) {
		this.tournamentsCount = tournamentsCount;
	}

	public int getDcUsersCount() {
		return dcUsersCount;
	}

	public void setDcUsersCount(int dcUsersCount) {
		this.dcUsersCount = dcUsersCount;
	}

	public Map<ClientTransportType, Long> getDcUsersCounts() {
		return dcUsersCounts;
	}

	public void setDcUsersCounts(Map<ClientTransportType, Long> dcUsersCounts) {
		this.dcUsersCounts = dcUsersCounts;
	}

	/**
	 * Both a null map and an absent key give 0, so callers need no null checks. For example, with
	 * dcUsersCounts {T=7L}, asking for T returns 7 and any other type returns 0. intValue narrows
	 * the Long, so a count above Integer.MAX_VALUE wraps.
	 */
	public int getDcUsersCountFor(ClientTransportType clientTransportType) {
		Long count = dcUsersCounts != null ? dcUsersCounts.get(clientTransportType) : null;
		return count != null ? count.intValue() : 0;
	}

	public int getDcUsersProp() {
		return dcUsersProp;
	}

	public void setDcUsersProp(int dcUsersProp) {
		this.dcUsersProp = dcUsersProp;
	}

	public int getDcGamesCount() {
		return dcGamesCount;
	}

	public void setDcGamesCount(int dcGamesCount) {
		this.dcGamesCount = dcGamesCount;
	}

	public int getDcGamesProp() {
		return dcGamesProp;
	}

	public void setDcGamesProp(int dcGamesProp) {
		this.dcGamesProp = dcGamesProp;
	}

	public Map<String, Long> getDcSpecCountries() {
		return dcSpecCountries;
	}

	public void setDcSpecCountries(Map<String, Long> dcSpecCountries) {
		this.dcSpecCountries = dcSpecCountries;
	}

	public MemoryUsage getMemoryUsage() {
		return memoryUsage;
	}

	public void setMemoryUsage(MemoryUsage memoryUsage) {
		this.memoryUsage = memoryUsage;
	}

	public int getMinDispatchedActive() {
		return minDispatchedActive;
	}

	public void setMinDispatchedActive(int minDispatchedActive) {
		this.minDispatchedActive = minDispatchedActive;
	}

	public int getAvgDispatchedActive() {
		return avgDispatchedActive;
	}

	public void setAvgDispatchedActive(int avgDispatchedActive) {
		this.avgDispatchedActive = avgDispatchedActive;
	}

	public int getMaxDispatchedActive() {
		return maxDispatchedActive;
	}

	public void setMaxDispatchedActive(int maxDispatchedActive) {
		this.maxDispatchedActive = maxDispatchedActive;
	}

	public int getDispatchedActiveMax() {
		return dispatchedActiveMax;
	}

	public void setDispatchedActiveMax(int dispatchedActiveMax) {
		this.dispatchedActiveMax = dispatchedActiveMax;
	}

	public double getDispatchedTimeAverage() {
		return dispatchedTimeAverage;
	}

	public void setDispatchedTimeAverage(double dispatchedTimeAverage) {
		this.dispatchedTimeAverage = dispatchedTimeAverage;
	}

	public int getTemplateServletResponseSenderDirectCount() {
		return templateServletResponseSenderDirectCount;
	}

	public void setTemplateServletResponseSenderDirectCount(int templateServletResponseSenderDirectCount) {
		this.templateServletResponseSenderDirectCount = templateServletResponseSenderDirectCount;
	}

	@Override
    public String toString() {
        // Built by plain concatenation, so null maps and a null memoryUsage print as "null" rather
        // than failing.
        return getClass().getSimpleName() + "{" +
                "usersCount=" + usersCount +
                ", usersCounts=" + usersCounts +
                ", gamesCount=" + gamesCount +
                ", seeksCount=" + seeksCount +
                ", tournamentsCount=" + tournamentsCount +
                ", dcUsersCount=" + dcUsersCount +
                ", dcUsersCounts=" + dcUsersCounts +
                ", dcUsersProp=" + dcUsersProp +
                ", dcGamesCount=" + dcGamesCount +
                ", dcGamesProp=" + dcGamesProp +
                ", memoryUsage=" + memoryUsage +
                ", minDispatchedActive=" + minDispatchedActive +
                ", avgDispatchedActive=" + avgDispatchedActive +
                ", maxDispatchedActive=" + maxDispatchedActive +
                ", dispatchedActiveMax=" + dispatchedActiveMax +
                ", dispatchedTimeAverage=" + dispatchedTimeAverage +
                ", templateServletResponseSenderDirectCount=" + templateServletResponseSenderDirectCount +
                '}';
    }

    
}
