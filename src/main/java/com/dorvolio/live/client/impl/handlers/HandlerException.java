package com.dorvolio.live.client.impl.handlers;

/**
 * A message that its handler could not handle.
 */
public class HandlerException extends Exception {

    public HandlerException(String message) {
        super(message);
    }

    public HandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
