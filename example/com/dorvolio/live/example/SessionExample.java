package com.dorvolio.live.example;

import com.dorvolio.live.client.AdminEventListener;
import com.dorvolio.live.client.ChatListener;
import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.DebugGameListener;
import com.dorvolio.live.client.GameListListener;
import com.dorvolio.live.client.GameListener;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.stubs.StandInGameServer;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Logs a user in to the stand-in game server, plays a script of server messages to it and prints
 * each listener call. Arguments: the script's path and the username.
 */
public class SessionExample {

    public static void main(String[] args) throws Exception {
        StandInGameServer server = new StandInGameServer();
        SystemUserImpl user = logIn(server, args[1], false, (proxy, method, arguments) -> {
            System.out.println("LISTENER " + method.getName() + " " + Arrays.deepToString(arguments));
            return null;
        });
        user.getSupportedClientFeatures().add(ClientFeature.PublicChats);

        try (Reader script = new FileReader(args[0])) {
            server.play(script);
        }
        System.out.println("EXAMPLE script played, waiting 3 s");
        Thread.sleep(3000);
        server.stop();
    }

    /**
     * Logs the user in to the server, with every listener handing its calls to the handler.
     */
    public static SystemUserImpl logIn(StandInGameServer server, String username, boolean monitor, InvocationHandler handler) {
        SystemUserImpl user = new SystemUserImpl(username, monitor, server.newSession(username));
        Object listener = Proxy.newProxyInstance(SessionExample.class.getClassLoader(),
                new Class<?>[]{GameListener.class, GameListListener.class, ChatListener.class, AdminEventListener.class, DebugGameListener.class},
                handler);
        user.setGameListener((GameListener) listener);
        user.setGameListListener((GameListListener) listener);
        user.setChatListener((ChatListener) listener);
        user.setAdminEventListener((AdminEventListener) listener);
        user.setDebugGameListener((DebugGameListener) listener);
        return user;
    }
}
