/*
 * Holds a game's time control as two nullable Integers, fixed at construction. It is compared by
 * value, so two separately parsed configs with the same numbers are equal.
 */
package com.dorvolio.live.util;

/**
 * Time control of a game: the base time and the increment added after each move.
 */
public class GameTimeConfig {

    private final Integer baseTime;
    private final Integer timeIncrement;

    public GameTimeConfig(Integer baseTime, Integer timeIncrement) {
        this.baseTime = baseTime;
        this.timeIncrement = timeIncrement;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        GameTimeConfig that = (GameTimeConfig) o;
        // A null field equals only a null field, so (null, 3) equals (null, 3) but not (0, 3).
        return (baseTime != null ? baseTime.equals(that.baseTime) : that.baseTime == null)
                && (timeIncrement != null ? timeIncrement.equals(that.timeIncrement) : that.timeIncrement == null);
    }

    @Override
    public int hashCode() {
        // Consistent with equals. For example, (50, 3) hashes to 31*50+3 = 1553, and a null field
        // counts as 0.
        int result = baseTime != null ? baseTime.hashCode() : 0;
        result = 31 * result + (timeIncrement != null ? timeIncrement.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Renders as "base/increment", e.g. "50/3". A null field prints as "null".
        return baseTime + "/" + timeIncrement;
    }
}
