/*
 * Holds a game challenge from one user, either aimed at a named recipient or left open as a seek,
 * along with color, rated flag, time control, membership and rating limits, and an optional
 * rematch game id. Every constructor funnels into the ten-argument one. That constructor routes
 * from, to and color through their setters, so the non-null initiator, empty-to-null recipient and
 * UNDEFINED color rules hold from construction on. Identity has two modes: once an id is set,
 * equals and hashCode look only at the id; before that, they compare the field values.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Challenge;
import com.dorvolio.live.client.PieceColor;
import com.dorvolio.live.client.User;
import com.dorvolio.live.util.GameTimeConfig;

public class ChallengeImpl implements Challenge {

    /**
     * Defaults filled in by the shorter constructors; a null id with a null recipient gives an
     * unsaved open seek.
     */
    public static final Long DEFAULT_ID = null;
    public static final String DEFAULT_TO = null;
    public static final PieceColor DEFAULT_COLOR = PieceColor.UNDEFINED;
    public static final Boolean DEFAULT_RATED = true;
    public static final Integer DEFAULT_BASE_TIME = 50;
    public static final Integer DEFAULT_TIME_INCREMENT = 3;
    /**
     * Built once from the two constants above, so every challenge created with the default time
     * settings shares this same GameTimeConfig instance.
     */
    public static final GameTimeConfig DEFAULT_GAME_TIME_CONFIG = new GameTimeConfig(DEFAULT_BASE_TIME, DEFAULT_TIME_INCREMENT);
    public static final Integer DEFAULT_MIN_MEMBERSHIP_LEVEL = null;
    public static final Integer DEFAULT_MIN_RATING = null;
    public static final Integer DEFAULT_MAX_RATING = null;
    public static final Long DEFAULT_REMATCH_GAME_ID = null;

    private Long id;
    private User from;
    private String to;
    private PieceColor color;
    private Boolean rated;
    private GameTimeConfig gameTimeConfig;
    private Integer minMembershipLevel;
    private Integer minRating;
    private Integer maxRating;
    /**
     * Set only through setBy; no constructor takes it, and equals and hashCode leave it out.
     */
    private String by;
    private Long rematchGameId;

    /**
     * Chains to the (id, from) constructor with a null id, so the result is an unsaved seek with
     * every other setting at its default.
     */
    public ChallengeImpl(User from) {
        this(DEFAULT_ID, from);
    }

    /**
     * Keeps the given recipient but takes all other settings from the defaults; passing an empty
     * string still yields a seek.
     */
    public ChallengeImpl(User from, String to) {
        this(DEFAULT_ID, from, to, DEFAULT_COLOR, DEFAULT_RATED, DEFAULT_GAME_TIME_CONFIG, DEFAULT_MIN_MEMBERSHIP_LEVEL, DEFAULT_MIN_RATING, DEFAULT_MAX_RATING, DEFAULT_REMATCH_GAME_ID);
    }

    public ChallengeImpl(Long id, User from) {
        this(id, from, DEFAULT_TO, DEFAULT_COLOR, DEFAULT_RATED, DEFAULT_GAME_TIME_CONFIG, DEFAULT_MIN_MEMBERSHIP_LEVEL, DEFAULT_MIN_RATING, DEFAULT_MAX_RATING, DEFAULT_REMATCH_GAME_ID);
    }

    public ChallengeImpl(User from, String to, PieceColor color, Boolean rated, GameTimeConfig gameTimeConfig, Integer minMembershipLevel, Integer minRating, Integer maxRating) {
        this(DEFAULT_ID, from, to, color, rated, gameTimeConfig, minMembershipLevel, minRating, maxRating, DEFAULT_REMATCH_GAME_ID);
    }

    public ChallengeImpl(Long id, User from, String to, PieceColor color, Boolean rated, GameTimeConfig gameTimeConfig, Integer minMembershipLevel, Integer minRating, Integer maxRating) {
        this(id, from, to, color, rated, gameTimeConfig, minMembershipLevel, minRating, maxRating, DEFAULT_REMATCH_GAME_ID);
    }

    public ChallengeImpl(Long id, User from, String to, PieceColor color, Boolean rated, GameTimeConfig gameTimeConfig, Integer minMembershipLevel, Integer minRating, Integer maxRating, Long rematchGameId) {
        this.id = id;
        // Throws NullPointerException on a null initiator, which aborts construction; equals and
        // hashCode dereference from without checking it.
        setFrom(from);
        // Goes through the setter so an empty recipient is stored as null, an open seek.
        setTo(to);
        // A null color becomes PieceColor.UNDEFINED here.
        setColor(color);
        // The remaining fields are stored unchecked, so nulls passed here stay null rather than
        // falling back to the DEFAULT_ constants.
        this.rated = rated;
        this.gameTimeConfig = gameTimeConfig;
        this.minMembershipLevel = minMembershipLevel;
        this.minRating = minRating;
        this.maxRating = maxRating;
        this.rematchGameId = rematchGameId;
    }

    @Override
    public Long getId() {
        return id;
    }

    /**
     * Changing the id also changes hashCode, since the hash switches to the id alone once it is
     * non-null.
     */
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public User getFrom() {
        return from;
    }

    public void setFrom(User from) {
        if (from == null) {
            throw new NullPointerException("The user-initiator (the from property) must not be null");
        }
        this.from = from;
    }

    @Override
    public String getTo() {
        return to;
    }

    /**
     * Example: setTo("") stores null and isSeek() then returns true; setTo("x") stores "x"
     * unchanged, and there is no trimming, so " " is kept as a recipient.
     */
    public void setTo(String to) {
        if (to != null) {
            // An empty recipient means an open seek
            if (to.isEmpty()) {
                to = null;
            }
        }
        this.to = to;
    }

    @Override
    public PieceColor getColor() {
        return color;
    }

    /**
     * Maps null to UNDEFINED so getColor never returns null once the object is built.
     */
    public void setColor(PieceColor color) {
        if (color == null) {
            this.color = PieceColor.UNDEFINED;
        } else {
            this.color = color;
        }
    }

    @Override
    public Boolean isRated() {
        return rated;
    }

    public void setRated(Boolean rated) {
        this.rated = rated;
    }

    @Override
    public GameTimeConfig getGameTimeConfig() {
        return gameTimeConfig;
    }

    public void setGameTimeConfig(GameTimeConfig gameTimeConfig) {
        this.gameTimeConfig = gameTimeConfig;
    }

    @Override
    public Integer getMinMembershipLevel() {
        return minMembershipLevel;
    }

    public void setMinMembershipLevel(Integer minMembershipLevel) {
        this.minMembershipLevel = minMembershipLevel;
    }

    @Override
    public Integer getMinRating() {
        return minRating;
    }

    public void setMinRating(Integer minRating) {
        this.minRating = minRating;
    }

    @Override
    public Integer getMaxRating() {
        return maxRating;
    }

    public void setMaxRating(Integer maxRating) {
        this.maxRating = maxRating;
    }

    @Override
    public boolean isSeek() {
        return to == null;
    }

    @Override
    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    @Override
    public Long getRematchGameId() {
        return rematchGameId;
    }

    @Override
	public void setRematchGameId(Long rematchGameId) {
		this.rematchGameId = rematchGameId;
	}

    @Override
    public String toString() {
        // Strings are wrapped in double quotes while absent values print as the bare word null, so
        // a missing value can be told apart from the text "null".
        return getClass().getSimpleName() + "{" +
                "id=" + id +
                ", from=" + (from != null && from.getUsername() != null ? "\"" + from.getUsername() + "\"" : null) +
                ", to=" + (to != null ? "\"" + to + "\"" : null) +
                ", color=" + color +
                ", rated=" + rated +
                ", gameTimeConfig=" + gameTimeConfig +
                ", minMembershipLevel=" + minMembershipLevel +
                ", minRating=" + minRating +
                ", maxRating=" + maxRating +
                ", isSeek=" + isSeek() +
                ", by=" + (by != null ? "\"" + by + "\"" : null) +
                ", rematchGameId=" + rematchGameId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Compares exact runtime classes, so an instance of a subclass never equals a
        // ChallengeImpl, even with the same id.
        if (o == null || getClass() != o.getClass())
            return false;
        ChallengeImpl challenge = (ChallengeImpl) o;
        // When either side has an id, only the ids decide equality and every other field is
        // ignored.
        // A challenge with an id never equals one without.
        if (id != null || challenge.id != null) {
            // Example: ids 7 and 7 are equal; 7 and null are not, even when every other field
            // matches.
            return id != null && id.equals(challenge.id);
        }
        // Without ids, every field except by is compared, and a nullable field counts as matching
        // when both sides are null.
        if (color != null ? !color.equals(challenge.color) : challenge.color != null)
            return false;
        // from is never null here, since setFrom rejects null.
        if (!from.equals(challenge.from))
            return false;
        if (gameTimeConfig != null ? !gameTimeConfig.equals(challenge.gameTimeConfig) : challenge.gameTimeConfig != null)
            return false;
        if (minMembershipLevel != null ? !minMembershipLevel.equals(challenge.minMembershipLevel) : challenge.minMembershipLevel != null)
            return false;
        if (minRating != null ? !minRating.equals(challenge.minRating) : challenge.minRating != null)
            return false;
        if (maxRating != null ? !maxRating.equals(challenge.maxRating) : challenge.maxRating != null)
            return false;
        if (rated != null ? !rated.equals(challenge.rated) : challenge.rated != null)
            return false;
        if (to != null ? !to.equals(challenge.to) : challenge.to != null)
            return false;
        if (rematchGameId != null ? !rematchGameId.equals(challenge.rematchGameId) : challenge.rematchGameId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // With an id, only the id is hashed, as only the ids decide equality then.
        if (id != null)
            return id.hashCode();
        // Folds in the same fields that equals compares, using multiplier 31 and 0 for a null
        // field, so two id-less challenges that are equal produce the same hash.
        int result = 0;
        result = 31 * result + from.hashCode();
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (rated != null ? rated.hashCode() : 0);
        result = 31 * result + (gameTimeConfig != null ? gameTimeConfig.hashCode() : 0);
        result = 31 * result + (minMembershipLevel != null ? minMembershipLevel.hashCode() : 0);
        result = 31 * result + (minRating != null ? minRating.hashCode() : 0);
        result = 31 * result + (maxRating != null ? maxRating.hashCode() : 0);
        result = 31 * result + (rematchGameId != null ? rematchGameId.hashCode() : 0);
        return result;
    }
}
