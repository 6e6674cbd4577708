package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.LiveChessClient;
import com.dorvolio.live.client.impl.ChatImpl;
import com.dorvolio.live.client.impl.GameImpl;
import com.dorvolio.live.client.impl.GameState;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.UserImpl;
import com.dorvolio.live.util.GameTimeConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Parses the entities of the server's messages. Numbers arrive as Long (or Double), arrays as
 * Object[] and objects as Map; users are maps like {"uid": "alice", "monitor": true}.
 */
public class ParseUtils {

    /**
     * A game map: {id, players, seq, moves, clocks, draws, results, serverstatus, starttime,
     * gametimeconfig: {basetime, timeincrement}, rated, ...}.
     */
    public static GameImpl parseGame(Object gameValue, SystemUserImpl user) {
        Map gameMap = (Map) gameValue;
        GameImpl game = new GameImpl((Long) gameMap.get("id"));
        game.update(parseGameState(gameMap, user, false));
        game.setStartTime((Long) gameMap.get("starttime"));
        Map timeConfig = (Map) gameMap.get("gametimeconfig");
        if (timeConfig != null) {
            game.setGameTimeConfig(new GameTimeConfig(toInteger(timeConfig.get("basetime")), toInteger(timeConfig.get("timeincrement"))));
        }
        game.setRated((Boolean) gameMap.get("rated"));
        return game;
    }

    public static Map extractGameMap(Map data) {
        return (Map) data.get("game");
    }

    /**
     * @return the user's played or observed game with the game map's id, or null
     */
    public static GameImpl extractGame(SystemUserImpl user, Map gameMap) {
        return gameMap != null ? user.findGameById((Long) gameMap.get("id")) : null;
    }

    /**
     * @param useSystemUser whether the user's own entry in the players and draws is the user itself
     */
    public static GameState parseGameState(Map gameMap, SystemUserImpl user, boolean useSystemUser) {
        List<Game.Result> results = null;
        if (gameMap.get("results") instanceof Object[]) {
            results = new ArrayList<Game.Result>();
            for (Object result : (Object[]) gameMap.get("results")) {
                results.add(result != null ? Game.Result.valueOf((String) result) : null);
            }
        }
        String serverStatus = (String) gameMap.get("serverstatus");
        return new GameState((Long) gameMap.get("id"),
                serverStatus != null ? Game.ServerStatus.valueOf(serverStatus) : null,
                parseUsers(gameMap.get("players"), user, useSystemUser),
                parseList(gameMap.get("abortables")),
                toInteger(gameMap.get("seq")),
                (String) gameMap.get("moves"),
                parseList(gameMap.get("clocks")),
                parseUsers(gameMap.get("draws"), user, useSystemUser),
                (Boolean) gameMap.get("repeated"),
                results,
                parseDoubles(gameMap.get("grudgematchscores")),
                (Long) gameMap.get("gameage"),
                (Long) gameMap.get("tournamentid"),
                parseDoubles(gameMap.get("tournamentscores")),
                parseList(gameMap.get("togglerates")));
    }

    /**
     * @return the user, or null for null
     */
    public static UserImpl parseUser(Object userValue) {
        if (userValue == null) {
            return null;
        }
        Map userMap = (Map) userValue;
        return new UserImpl((String) userMap.get("uid"), Boolean.TRUE.equals(userMap.get("monitor")));
    }

    /**
     * A room map: {id, name, monitored}. The chat of a game the user knows is linked to that game.
     */
    public static ChatImpl parseChat(Object chatValue, SystemUserImpl user) {
        Map chatMap = (Map) chatValue;
        String id = (String) chatMap.get("id");
        ChatImpl chat = new ChatImpl(id, (String) chatMap.get("name"), user, user.findGameById(ChatImpl.chatIdToGameId(id)));
        chat.setMonitored(Boolean.TRUE.equals(chatMap.get("monitored")));
        return chat;
    }

    /**
     * An admin message: {from, to, reason, txt, period}. All its types carry the same fields.
     */
    public static AdminMessage parseAdminMessage(Map data, LiveChessClient.AdminMessageType messageType) {
        return new AdminMessage(parseUser(data.get("from")), parseUser(data.get("to")), (String) data.get("reason"),
                (String) data.get("txt"), (Long) data.get("period"));
    }

    private static List<UserImpl> parseUsers(Object usersValue, SystemUserImpl user, boolean useSystemUser) {
        if (!(usersValue instanceof Object[])) {
            return null;
        }
        List<UserImpl> users = new ArrayList<UserImpl>();
        for (Object userValue : (Object[]) usersValue) {
            UserImpl parsed = parseUser(userValue);
            users.add(useSystemUser && user.equals(parsed) ? user : parsed);
        }
        return users;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> parseList(Object arrayValue) {
        return arrayValue instanceof Object[] ? new ArrayList<T>((List<T>) Arrays.asList((Object[]) arrayValue)) : null;
    }

    /**
     * Whole numbers arrive as Long, so each number is converted.
     */
    private static List<Double> parseDoubles(Object arrayValue) {
        if (!(arrayValue instanceof Object[])) {
            return null;
        }
        List<Double> rv = new ArrayList<Double>();
        for (Object number : (Object[]) arrayValue) {
            rv.add(number != null ? ((Number) number).doubleValue() : null);
        }
        return rv;
    }

    private static Integer toInteger(Object number) {
        return number != null ? ((Number) number).intValue() : null;
    }

    /**
     * An admin's message to a user.
     */
    public static class AdminMessage {

        private final UserImpl sender;
        private final UserImpl target;
        private final String reason;
        private final String txt;
        private final Long period;

        public AdminMessage(UserImpl sender, UserImpl target, String reason, String txt, Long period) {
            this.sender = sender;
            this.target = target;
            this.reason = reason;
            this.txt = txt;
            this.period = period;
        }

        public UserImpl getSender() {
            return sender;
        }

        public UserImpl getTarget() {
            return target;
        }

        public String getReason() {
            return reason;
        }

        public String getTxt() {
            return txt;
        }

        public Long getPeriod() {
            return period;
        }
    }
}
