/*
 * Dispatches chat channel events by event id to inner handlers that parse server maps into chat,
 * member and message objects and pass them to the user's chat listener. initEventHandlers adds one
 * handler per event name to the inherited map, and isHandlingPossible drops every event when the
 * user has no chat listener. Most handlers share a visibility rule: a monitored chat is reported
 * only to monitor users. Latency maps attached to chat messages are rebuilt as key-sorted TreeMaps
 * by the two static helpers.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.ChatMember;
import com.dorvolio.live.client.ChatMessage;
import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.ClientTransportTypeArea;
import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.impl.ChatImpl;
import com.dorvolio.live.client.impl.ChatMemberImpl;
import com.dorvolio.live.client.impl.ChatMessageImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.UserImpl;
import com.dorvolio.live.util.LogDebug;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChatChannelHandler extends GenericListChannelHandler {

    /**
     * Event ids; each is a key in the handler map built by initEventHandlers.
     */
    protected static final String EVENT_ROOM_LIST = "RoomList";
    protected static final String EVENT_ROOM = "Room";
    protected static final String EVENT_MEMBERS = "Members";
    protected static final String EVENT_MEMBER_STATUS = "MemberStatus";
    protected static final String EVENT_CHAT = "Chat";
    protected static final String EVENT_DISABLE_CHAT = "DisableChat";

    protected static final String EVENT_CHAT_ARCHIVE = "ChatArchive";
    protected static final String EVENT_REMOVE_TEXT = "RemoveText";
    protected static final String EVENT_REMOVE_TEXT_ARCHIVE = "RemoveTextArchive";
    protected static final String EVENT_PUBLIC_ROOM_INFO = "PublicRoomInfo";

    protected class RoomListEventHandler extends GenericListEventHandler<ChatImpl> {

        @SuppressWarnings({"unchecked"})
        @Override
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // Clients that do not advertise the PublicChats feature ignore the room list
            // completely.
            if (!user.getSupportedClientFeatures().contains(ClientFeature.PublicChats)) {
                return;
            }

            // The generic list handling reads the "rooms" entry; a null result means there is
            // nothing to report.
            Map<String, ChatImpl> chatMap = doHandleEvent(channelId, user, data, EVENT_ROOM_LIST, "rooms");
            if (chatMap != null) {
                // Copied into a new list, so removing hidden chats through the iterator leaves
                // chatMap untouched.
                ArrayList<ChatImpl> chats = new ArrayList<ChatImpl>(chatMap.values());
                // Monitored chats are entered by monitors and hidden from everyone else
                Iterator<ChatImpl> chatsIt = chats.iterator();
                while (chatsIt.hasNext()) {
                    ChatImpl chat = chatsIt.next();
                    if (chat.isMonitored()) {
                        if (user.isMonitor()) {
                            // Monitors enter each monitored chat automatically and keep it in the
                            // list; other users have it removed before the listener sees the list.
                            user.enterChat(chat);
                        } else {
                            chatsIt.remove();
                        }
                    }
                }
                if (user.getChatListener() != null) {
                    user.getChatListener().onPublicChatListReceived(chats);
                }
            }
        }

        @Override
        public ChatImpl createEntityFromObjectAndPutToMap(Map<String, ChatImpl> chatMap, Object entity, SystemUserImpl user, String errMsg) {
            // Delegates to the static helper in ServiceChatChannelHandler, so both channels build
            // chats from server data in the same way.
            return ServiceChatChannelHandler.doCreateChatFromObjectAndPutToMap(chatMap, entity, user, errMsg);
        }
    }

    protected class RoomEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Object roomValue = data.get("room");
            // Anything other than a map under "room" is a protocol error and is reported as a
            // HandlerException naming this channel and event.
            if (roomValue != null && roomValue instanceof Map) {
                Chat chat = ParseUtils.parseChat(roomValue, user);
                // A monitored chat is opened on the listener only for monitor users.
                if (!chat.isMonitored() || user.isMonitor()) {
                    if (user.getChatListener() != null)
                        user.getChatListener().onChatOpened(chat);
                }
            } else {
                throw new HandlerException(formatErrorMessage(channelId, EVENT_ROOM));
            }
        }
    }

    protected class MemberStatusEventHandler extends GenericEventHandler {

        @SuppressWarnings({"unchecked"})
        @Override
        public void doHandleEvent(String channelId, SystemUserImpl currentUser, Map data, String eventId) throws HandlerException {
            Map member = (Map) data.get("member");
            String id = (String) member.get("roomid");
            String uid = (String) member.get("uid");
            Boolean status = (Boolean) member.get("status");
            Boolean head = (Boolean) member.get("head");

            Chat chat = currentUser.getChatById(id);
            // An unknown room id still yields a chat for the listener: a new ChatImpl is built
            // from the id (passed twice) and the game found through chatIdToGameId.
            if (chat == null) {
                chat = new ChatImpl(id, id, currentUser, currentUser.findGameById(ChatImpl.chatIdToGameId(id)));
            }

            // status true is handled as entering the chat and false as leaving it.
            if (status) {
                // The user's own chat state is updated only when the event concerns the current
                // user, and before any listener is told.
                if (currentUser.getUsername().equals(uid)) {
                    currentUser.notifyChatEntered(chat);
                }
                if (!chat.isMonitored() || currentUser.isMonitor()) {
                    if (currentUser.getChatListener() != null) {
                        currentUser.getChatListener().onChatEntered(chat, new ChatMemberImpl(uid, head));
                    }
                }
            } else {
                if (currentUser.getUsername().equals(uid)) {
                    currentUser.notifyChatExited(chat.getId());
                }
                if (!chat.isMonitored() || currentUser.isMonitor()) {
                    if (currentUser.getChatListener() != null) {
                        currentUser.getChatListener().onChatExited(chat, new ChatMemberImpl(uid, head));
                    }
                }
            }
        }
    }

    protected class MembersEventHandler extends GenericEventHandler {

        @SuppressWarnings({"unchecked"})
        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Map map = (Map) data.get("room");
            String id = (String) map.get("id");
            Long count = (Long) map.get("count");
            // The member list arrives as an Object array; if it is absent, the list sent to the
            // listener is empty.
            Object[] memberValues = (Object[]) map.get("livemembers");
            Object headValue = map.get("head");

            UserImpl headUser = headValue != null ? ParseUtils.parseUser(headValue) : null;

            Chat chat = user.getChatById(id);
            // Events for rooms the user does not hold are ignored.
            if (chat != null) {
                List<ChatMember> members = new ArrayList<ChatMember>();
                if (memberValues != null) {
                    for (Object memberValue : memberValues) {
                        UserImpl member = ParseUtils.parseUser(memberValue);
                        // Entries that parse to null are skipped.
                        if (member != null) {
                            // isHead stays null (unknown) when the event names no head; otherwise
                            // it is true only for the member whose username matches the head's.
                            Boolean isHead = headUser != null ? member.getUsername().equals(headUser.getUsername()) : null;
                            members.add(new ChatMemberImpl(member.getUsername(), member, isHead));
                        }
                    }
                }

                ChatMemberImpl headMember = headUser != null ? new ChatMemberImpl(headUser.getUsername(), headUser, true) : null;

                if (!chat.isMonitored() || user.isMonitor()) {
                    if (user.getChatListener() != null) {
                        // The server's count is preferred. If it is missing, the number of parsed
                        // members is used; for example, no count and three parsed members gives 3.
                        user.getChatListener().onMembersListReceived(chat, count != null ? count.intValue() : members.size(), members, headMember);
                    }
                }
            }
        }
    }


    protected class ChatEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Map message = (Map) data.get("message");
            String id = (String) message.get("id");
            String txt = (String) message.get("txt");
            Long txtid = (Long) message.get("txtid");
            // dateTime is read as epoch milliseconds.
            Date dateTime = new Date((Long) message.get("dateTime"));
            UserImpl from = ParseUtils.parseUser(message.get("from"));
            Boolean vulgar = (Boolean) message.get("vulgar");
            Object latencies = message.get("latencies");
            Object uslatencies = message.get("uslatencies");
            Object movelatencies = message.get("movelatencies");
            Object usmovelatencies = message.get("usmovelatencies");
            Object splitmovelatencies = message.get("splitmovelatencies");

            // Each latency payload is normalised separately; a missing, non-map or empty payload
            // becomes null.
            Map<Long, Long> latenciesMap = resortLatenciesMap(latencies);
            Map<Long, Long> usLatenciesMap = resortLatenciesMap(uslatencies);
            Map<Long, Long> moveLatenciesMap = resortLatenciesMap(movelatencies);
            Map<Long, Long> usMoveLatenciesMap = resortLatenciesMap(usmovelatencies);
            Map<ClientTransportTypeArea, Map<Long, Long>> splitMoveLatenciesMap = resortSplitLatenciesMap(splitmovelatencies);

            Chat chat = user.getChatById(id);
            // The message is dropped when the chat is unknown, or when it is monitored and the
            // user is not a monitor.
            if (chat != null && (!chat.isMonitored() || user.isMonitor())) {
                if (user.getChatListener() != null) {
                    user.getChatListener().onMessageReceived(chat,
                            new ChatMessageImpl(txtid, dateTime, from, txt, vulgar != null && vulgar, latenciesMap, usLatenciesMap, moveLatenciesMap, usMoveLatenciesMap, splitMoveLatenciesMap));
                }
            }
        }
    }

    /**
     * Rebuilds a map of area-code strings to latency maps as a TreeMap ordered by area. A null or
     * non-map input returns null. An empty input map returns an empty TreeMap, not null. Inner
     * maps that resortLatenciesMap turns into null are still stored, with a null value.
     */
    protected static Map<ClientTransportTypeArea, Map<Long, Long>> resortSplitLatenciesMap(Object latencies) {
        Map<ClientTransportTypeArea, Map<Long, Long>> rv = null;
        if (latencies != null && latencies instanceof Map) {
            // US areas first, then by transport type
            rv = new TreeMap<ClientTransportTypeArea, Map<Long, Long>>(new Comparator<ClientTransportTypeArea>() {
                @Override
                public int compare(ClientTransportTypeArea o1, ClientTransportTypeArea o2) {
                    // US areas sort before non-US areas, and within the same group keys sort by
                    // transport type. Two codes that compare equal share one TreeMap entry, and
                    // the later put replaces the earlier one.
                    if (o1.isUs() == o2.isUs()) {
                        return o1.getClientTransportType().compareTo(o2.getClientTransportType());
                    }
                    return o1.isUs() ? -1 : 1;
                }
            });
            // Keys are assumed to be strings, because fromString parses each one.
            Map<String, Map<Long, Long>> latenciesMap = (Map<String, Map<Long, Long>>) latencies;
            for (Map.Entry<String, Map<Long, Long>> latencySubsetEntry : latenciesMap.entrySet()) {
                ClientTransportTypeArea latencySubsetCode = ClientTransportTypeArea.fromString(latencySubsetEntry.getKey());
                Map<Long, Long> latencySubset = resortLatenciesMap(latencySubsetEntry.getValue());
                rv.put(latencySubsetCode, latencySubset);
            }
            LogDebug.debug("ChatEventHandler.resortSplitLatenciesMap:\n  latencies=" + latencies + "\n  rv=" + rv);
        }
        return rv;
    }

    /**
     * Copies any map into a TreeMap<Long, Long> sorted by ascending key. Non-Long keys and values
     * are converted through toString and Long.parseLong; for example {"250"=3, "100"=5L} becomes
     * {100=5, 250=3}. A string that does not parse throws NumberFormatException.
     */
    protected static Map<Long, Long> resortLatenciesMap(Object latencies) {
        Map<Long, Long> latenciesMap = null;
        if (latencies != null && latencies instanceof Map) {
            latenciesMap = new TreeMap<Long, Long>();
            Map<?, ?> map = (Map<?, ?>) latencies;
            for (Map.Entry me : map.entrySet()) {
                Object key = me.getKey();
                Object value = me.getValue();
                // Entries with a null key or a null value are skipped rather than stored.
                if (key != null && value != null) {
                    latenciesMap.put(key instanceof Long ? (Long) key : Long.parseLong(key.toString()),
                            value instanceof Long ? (Long) value : Long.parseLong(value.toString()));
                }
            }
            // An empty result is returned as null, so callers treat "no usable entries" the same
            // as a missing payload.
            if (latenciesMap.isEmpty()) {
                latenciesMap = null;
            }
        }
        return latenciesMap;
    }

    protected class DisableChatEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            String id = (String) data.get("id");
            Chat chat = user.getChatById(id);
            // The sender is parsed before the chat lookup, even when the chat turns out to be
            // unknown.
            UserImpl from = ParseUtils.parseUser(data.get("from"));
            if (chat != null) {
                // When the sender is the current user, the user's own object is passed to the
                // listener instead of the freshly parsed copy.
                if (user.getUsername().equals(from.getUsername())) {
                    from = user;
                }
                if (!chat.isMonitored() || user.isMonitor()) {
                    if (user.getChatListener() != null) {
                        user.getChatListener().onChatDisabled(chat, new ChatMemberImpl(from.getUsername(), from));
                    }
                }
            }
        }
    }


    protected class ChatArchiveEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            String id = (String) data.get("id");
            Object[] messages = (Object[]) data.get("messages");
            Chat chat = user.getChatById(id);
            // One vulgar flag is read from the event and applied to every message in the archive.
            Boolean vulgar = (Boolean) data.get("vulgar");
            if (chat != null) {
                // Messages are kept in the order the server sent them.
                LinkedList<ChatMessage> chatMessages = new LinkedList<ChatMessage>();
                for (Object message : messages) {
                    Map m = (Map) message;
                    Long txtid = (Long) m.get("txtid");
                    Date dateTime = new Date((Long) m.get("dateTime"));
                    UserImpl from = ParseUtils.parseUser(m.get("from"));
                    String txt = (String) m.get("txt");
                    // Messages from monitors are kept only for monitor users.
                    if (!from.isMonitor() || user.isMonitor()) {
                        chatMessages.add(new ChatMessageImpl(txtid, dateTime, from, txt, vulgar != null && vulgar));
                    }
                }
                if (!chat.isMonitored() || user.isMonitor()) {
                    if (user.getChatListener() != null) {
                        user.getChatListener().onMessageHistoryReceived(chat, chatMessages);
                    }
                }
            }
        }
    }

    protected class RemoveTextEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            String id = (String) data.get("id");
            Map from = (Map) data.get("from");
            Long txtid = (Long) data.get("txtid");
            Chat chat = user.getChatById(id);
            UserImpl fromUser = from != null ? ParseUtils.parseUser(from) : null;
            // The sender, message id and known chat must all be present; otherwise the event is
            // ignored. Unlike message events, no monitored-chat check is applied.
            if (chat != null && fromUser != null && txtid != null) {
                // The user's own object replaces the parsed sender when the usernames match.
                if (user.getUsername().equals(fromUser.getUsername())) {
                    fromUser = user;
                }
                user.getChatListener().onMessageRemoved(chat, fromUser, txtid);
            }
        }
    }

    protected class RemoveTextArchiveEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            String id = (String) data.get("id");
            Map from = (Map) data.get("from");
            Map to = (Map) data.get("to");
            Chat chat = user.getChatById(id);
            UserImpl fromUser = from != null ? ParseUtils.parseUser(from) : null;
            UserImpl toUser = to != null ? ParseUtils.parseUser(to) : null;
            // Only the chat and the target user are required; fromUser may stay null.
            if (chat != null && toUser != null) {
                // A null sender compares as null, so equals is false and the parsed sender is
                // kept.
                if (user.getUsername().equals(fromUser != null ? fromUser.getUsername() : null)) {
                    fromUser = user;
                }
                if (user.getUsername().equals(toUser.getUsername())) {
                    toUser = user;
                }
                user.getChatListener().onUserMessagesRemoved(chat, fromUser, toUser);
            }
        }
    }

    protected class PublicRoomInfoHandler extends GenericEventHandler {
        @SuppressWarnings({"unchecked"})
        @Override
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            if (user.getChatListener() != null) {
                // Maps room ids to Long member counts, which are narrowed to int below; nothing is
                // reported if the entry is missing.
                Map<?, ?> roommembercounts = (Map<?, ?>) data.get("roommembercounts");
                if (roommembercounts != null) {
                    // A HashMap is used, so the counts reach the listener in no particular order.
                    Map<String, Integer> memberCounts = new HashMap<String, Integer>();
                    for (Map.Entry<?, ?> entry : roommembercounts.entrySet()) {
                        String roomId = (String) entry.getKey();
                        Long memberCount = (Long) entry.getValue();
                        memberCounts.put(roomId, memberCount.intValue());
                    }
                    user.getChatListener().onPublicChatInfoReceived(memberCounts);
                }
            }
        }
    }

    @Override
    protected boolean isHandlingPossible(String channelId, SystemUserImpl user, Object data) {
        // Every event on this channel is discarded while the user has no chat listener, on top of
        // the inherited checks.
        return super.isHandlingPossible(channelId, user, data) && user.getChatListener() != null;
    }

    @Override
    protected Map<String, EventHandler> initEventHandlers() {
        // Starts from the inherited handlers; a name added below replaces any inherited entry with
        // the same key.
        Map<String, EventHandler> rv = super.initEventHandlers();
        rv.put(EVENT_ROOM_LIST, new RoomListEventHandler());
        rv.put(EVENT_ROOM, new RoomEventHandler());
        rv.put(EVENT_MEMBERS, new MembersEventHandler());
        rv.put(EVENT_MEMBER_STATUS, new MemberStatusEventHandler());
        rv.put(EVENT_CHAT, new ChatEventHandler());
        rv.put(EVENT_DISABLE_CHAT, new DisableChatEventHandler());
        rv.put(EVENT_CHAT_ARCHIVE, new ChatArchiveEventHandler());
        rv.put(EVENT_REMOVE_TEXT, new RemoveTextEventHandler());
        rv.put(EVENT_REMOVE_TEXT_ARCHIVE, new RemoveTextArchiveEventHandler());
        rv.put(EVENT_PUBLIC_ROOM_INFO, new PublicRoomInfoHandler());
        return rv;
    }

    @Override
    protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl user) {
        // No pagination listener is supplied for this channel.
        return null;
    }
}
