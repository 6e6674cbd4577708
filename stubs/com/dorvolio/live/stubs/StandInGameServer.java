/*
 * Stand-in for the live game server, not the real one: an in-process CometD server that hands out
 * handshaken local sessions, publishes the messages of a JSON script in order, and prints and keeps
 * each message that a client publishes on a /service channel. It knows no game rules.
 */
package com.dorvolio.live.stubs;

import org.cometd.bayeux.client.ClientSession;
import org.cometd.bayeux.server.LocalSession;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.BayeuxServerImpl;
import org.cometd.server.JettyJSONContextServer;

import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInGameServer {

    private final BayeuxServerImpl bayeux = new BayeuxServerImpl();
    private final ClientSession publisher;
    private final List<Map<String, Object>> received = new CopyOnWriteArrayList<>();

    public StandInGameServer() throws Exception {
        bayeux.start();
        bayeux.createChannelIfAbsent("/service/**").getReference().addListener(new ServerChannel.MessageListener() {
            @Override
            public boolean onMessage(ServerSession from, ServerChannel channel, ServerMessage.Mutable message) {
                System.out.println("server received on " + message.getChannel() + ": " + message.getDataAsMap());
                received.add(message.getDataAsMap());
                return true;
            }
        });
        publisher = newSession("server");
    }

    /**
     * A handshaken session of a client.
     */
    public ClientSession newSession(String name) {
        LocalSession session = bayeux.newLocalSession(name);
        session.handshake();
        return session;
    }

    /**
     * Plays a script: <code>[{"channel": "/game", "data": {...}}, {"pause": 1500}, ...]</code>. Each
     * message is published on its channel in order; a pause waits so many milliseconds.
     */
    public void play(Reader script) throws Exception {
        Object[] entries = new JettyJSONContextServer().getParser().parse(script, Object[].class);
        for (Object entry : entries) {
            Map<?, ?> map = (Map<?, ?>) entry;
            if (map.containsKey("pause")) {
                Thread.sleep((Long) map.get("pause"));
            } else {
                publisher.getChannel((String) map.get("channel")).publish(map.get("data"));
            }
        }
    }

    /**
     * The data of each message that the clients published on a /service channel, in order.
     */
    public List<Map<String, Object>> getReceived() {
        return received;
    }

    public void stop() throws Exception {
        bayeux.stop();
    }
}
