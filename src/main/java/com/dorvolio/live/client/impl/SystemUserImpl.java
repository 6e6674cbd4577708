/*
 * Holds the logged-in user's CometD session and the state the channel handlers share: the game and
 * chat registries, subscription ids, supported features and the listeners. The constructor
 * subscribes every channel that has a handler and routes each message's data to it with this user;
 * requests go out through publishMessage. Listener fields start null and are filled by setters
 * after construction, as SessionExample's logIn does. Timeout requests are resent by timer tasks,
 * kept one per game id.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.AdminEventListener;
import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.ChatListener;
import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.DebugGameListener;
import com.dorvolio.live.client.GameListListener;
import com.dorvolio.live.client.GameListener;
import org.cometd.bayeux.client.ClientSession;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The logged-in user, connected to the server through a handshaken CometD session. It subscribes
 * each channel that has a handler and hands every message of it to the handler; the handlers keep
 * the user's games and chats here and call the user's listeners.
 */
public class SystemUserImpl extends UserImpl {

    private final ClientSession session;
    /**
     * Channel id to subscription id; a channel without a handler, such as UserServices, has no
     * entry, so getSubscriptionIdFor returns null for it.
     */
    private final Map<String, Long> subscriptionIds = new ConcurrentHashMap<String, Long>();
    private final Set<ClientFeature> supportedClientFeatures = EnumSet.noneOf(ClientFeature.class);
    /**
     * Played and observed games are kept apart, so one id can be in both; findGameById then
     * prefers the played one.
     */
    private final Map<Long, GameImpl> playedGames = new ConcurrentHashMap<Long, GameImpl>();
    private final Map<Long, GameImpl> observedGames = new ConcurrentHashMap<Long, GameImpl>();
    private final Map<String, Chat> chats = new ConcurrentHashMap<String, Chat>();
    /**
     * A daemon timer, so pending resend tasks do not keep the JVM running.
     */
    private final Timer timer = new Timer(getClass().getSimpleName() + " tasks", true);
    /**
     * A plain HashMap, guarded by the two synchronized task methods.
     */
    private final Map<Long, TimeoutMessageResendingTask> timeoutTasks = new HashMap<Long, TimeoutMessageResendingTask>();

    private GameListener gameListener;
    private GameListListener gameListListener;
    private ChatListener chatListener;
    private AdminEventListener adminEventListener;
    private DebugGameListener debugGameListener;

    /**
     * @param session a handshaken session; its channels are subscribed here, numbered from 1
     */
    public SystemUserImpl(String username, boolean monitor, ClientSession session) {
        super(username, monitor);
        this.session = session;
        long subscriptionId = 0;
        for (final ChannelDefinition channel : ChannelDefinition.values()) {
            if (channel.getHandler() != null) {
                // Pre-increment numbers the subscribed channels in enum order from 1: Games gets
                // 1, Chats 2, PublicAdmin 3.
                subscriptionIds.put(channel.getChannelId(), ++subscriptionId);
                // Each message's data goes to the channel's handler together with the channel id
                // and this user.
                session.getChannel(channel.getChannelId()).subscribe((sessionChannel, message) ->
                        channel.getHandler().handle(sessionChannel.getId(), this, message.getData()));
            }
        }
    }

    public Long getSubscriptionIdFor(String channelId) {
        return subscriptionIds.get(channelId);
    }

    public void publishMessage(ChannelDefinition channel, Map<String, Object> data) {
        session.getChannel(channel.getChannelId()).publish(data);
    }

    public boolean isConnected() {
        return session.isConnected();
    }

    /**
     * Asks the server to enter the chat. The server's MemberStatus message then makes it known here.
     */
    public void enterChat(ChatImpl chat) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("tid", "EnterChat");
        data.put("id", chat.getId());
        publishMessage(ChannelDefinition.UserServices, data);
    }

    /**
     * The features the client supports; add to it to enable one.
     */
    public Set<ClientFeature> getSupportedClientFeatures() {
        return supportedClientFeatures;
    }

    public void notifyPlayedGameStarted(GameImpl game) {
        playedGames.put(game.getId(), game);
    }

    public void notifyObservedGameStarted(GameImpl game) {
        observedGames.put(game.getId(), game);
    }

    public GameImpl getPlayedGameById(Long gameId) {
        // The null check is needed because ConcurrentHashMap.get throws NullPointerException on a
        // null key; the same holds for getChatById.
        return gameId != null ? playedGames.get(gameId) : null;
    }

    public GameImpl getObservedGameById(Long gameId) {
        return gameId != null ? observedGames.get(gameId) : null;
    }

    /**
     * @return the played game with the id, else the observed one, else null
     */
    public GameImpl findGameById(Long gameId) {
        GameImpl game = getPlayedGameById(gameId);
        return game != null ? game : getObservedGameById(gameId);
    }

    public void notifyChatEntered(Chat chat) {
        // Keyed by chat id, so entering the same chat again replaces the earlier entry.
        chats.put(chat.getId(), chat);
    }

    public void notifyChatExited(String chatId) {
        chats.remove(chatId);
    }

    public Chat getChatById(String chatId) {
        return chatId != null ? chats.get(chatId) : null;
    }

    /**
     * Runs the task at once and then every period, unless a task runs for its game already.
     */
    public synchronized void startTimeoutMessageResendingTask(TimeoutMessageResendingTask task, long period) {
        Long gameId = task.getGame().getId();
        // At most one task per game: a second start for the same game id is ignored while the
        // first is registered, and the registered task runs at once, then every period.
        if (!timeoutTasks.containsKey(gameId)) {
            timeoutTasks.put(gameId, task);
            timer.schedule(task, 0, period);
        }
    }

    public synchronized void cancelTimeoutMessageResendingTask(Long gameId) {
        // Removing first lets a later start register a new task for the game; an unknown id does
        // nothing.
        TimeoutMessageResendingTask task = timeoutTasks.remove(gameId);
        if (task != null) {
            task.cancel();
        }
    }

    public GameListener getGameListener() {
        return gameListener;
    }

    public void setGameListener(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    public GameListListener getGameListListener() {
        return gameListListener;
    }

    public void setGameListListener(GameListListener gameListListener) {
        this.gameListListener = gameListListener;
    }

    public ChatListener getChatListener() {
        return chatListener;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    public AdminEventListener getAdminEventListener() {
        return adminEventListener;
    }

    public void setAdminEventListener(AdminEventListener adminEventListener) {
        this.adminEventListener = adminEventListener;
    }

    public DebugGameListener getDebugGameListener() {
        return debugGameListener;
    }

    public void setDebugGameListener(DebugGameListener debugGameListener) {
        this.debugGameListener = debugGameListener;
    }
}
