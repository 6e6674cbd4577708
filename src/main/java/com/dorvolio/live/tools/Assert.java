package com.dorvolio.live.tools;

public class Assert {

    /**
     * @throws IllegalArgumentException when the object is null
     */
    public static void assertNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("The object must not be null");
        }
    }
}
