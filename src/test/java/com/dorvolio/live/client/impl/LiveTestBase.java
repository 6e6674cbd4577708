package com.dorvolio.live.client.impl;

import com.dorvolio.live.example.SessionExample;
import com.dorvolio.live.stubs.StandInGameServer;
import org.junit.After;
import org.junit.Before;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/**
 * Connects "alice" to the stand-in server as the example does, with listeners that record each call,
 * and records what the client logs.
 */
public abstract class LiveTestBase {

    private static final Logger LOGGER = Logger.getLogger("com.dorvolio.live.client");

    protected StandInGameServer server;
    protected SystemUserImpl user;
    /** Each listener call: the method's name, then its arguments. */
    protected final List<Object[]> calls = new CopyOnWriteArrayList<>();
    protected final List<String> logged = new CopyOnWriteArrayList<>();
    private final Handler logHandler = new Handler() {
        public void publish(LogRecord record) {
            logged.add(record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };

    @Before
    public void connect() throws Exception {
        LOGGER.addHandler(logHandler);
        LOGGER.setUseParentHandlers(false);
        server = new StandInGameServer();
        user = newUser("alice", false);
    }

    @After
    public void disconnect() throws Exception {
        LOGGER.removeHandler(logHandler);
        server.stop();
    }

    protected SystemUserImpl newUser(String username, boolean monitor) {
        return SessionExample.logIn(server, username, monitor, (proxy, method, args) -> {
            Object[] call = new Object[args.length + 1];
            call[0] = method.getName();
            System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            return null;
        });
    }

    /**
     * The server publishes the message on the channel; single quotes stand for double ones.
     */
    protected void send(String channel, String json) throws Exception {
        server.play(new StringReader("[{\"channel\": \"" + channel + "\", \"data\": " + json.replace('\'', '"') + "}]"));
    }

    protected List<String> callNames() {
        List<String> names = new ArrayList<>();
        for (Object[] call : calls) {
            names.add((String) call[0]);
        }
        return names;
    }

    /**
     * The arguments of the one call of the method, which must be the last call.
     */
    protected Object[] lastCall(String method) {
        assertEquals(method, callNames().isEmpty() ? null : callNames().get(calls.size() - 1));
        Object[] call = calls.get(calls.size() - 1);
        Object[] args = new Object[call.length - 1];
        System.arraycopy(call, 1, args, 0, args.length);
        return args;
    }

    /**
     * The property of each item of a collection that a listener received.
     */
    @SuppressWarnings("unchecked")
    protected static <T> List<Object> each(Object items, Function<T, Object> property) {
        return ((Collection<T>) items).stream().map(property).collect(Collectors.toList());
    }
}
