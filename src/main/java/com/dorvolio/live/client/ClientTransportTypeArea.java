package com.dorvolio.live.client;

/**
 * A transport type in an area: the US or elsewhere. Its key form is the transport type's name, with
 * "us:" before it for the US, e.g. <code>us:WebSocket</code> or <code>WebSocket</code>.
 */
public class ClientTransportTypeArea {

    private static final String US_PREFIX = "us:";

    private final boolean us;
    private final ClientTransportType clientTransportType;

    public ClientTransportTypeArea(boolean us, ClientTransportType clientTransportType) {
        this.us = us;
        this.clientTransportType = clientTransportType;
    }

    /**
     * Parses the key form.
     *
     * @throws IllegalArgumentException when no transport type has the name
     */
    public static ClientTransportTypeArea fromString(String code) {
        boolean us = code.startsWith(US_PREFIX);
        return new ClientTransportTypeArea(us, ClientTransportType.valueOf(us ? code.substring(US_PREFIX.length()) : code));
    }

    public boolean isUs() {
        return us;
    }

    public ClientTransportType getClientTransportType() {
        return clientTransportType;
    }

    @Override
    public String toString() {
        return (us ? US_PREFIX : "") + clientTransportType;
    }
}
