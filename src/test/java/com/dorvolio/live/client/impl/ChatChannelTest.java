/*
 * Drives the client's handling of /chat events: each test publishes a scripted JSON event through
 * send, which the server delivers to the logged-in user alice, and then checks the recorded
 * listener calls in calls, what the client published back to the server in server.getReceived(),
 * or the log text in logged. The tests share the per-test state that LiveTestBase sets up, so many
 * of them first enter a room and clear calls, which lets lastCall see only the call the event
 * under test caused. A second user made with newUser(…, true) acts as a monitor and gets the same
 * published events as alice.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.ChatMember;
import com.dorvolio.live.client.ChatMessage;
import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.ClientTransportTypeArea;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ChatChannelTest extends LiveTestBase {

    /**
     * One ordinary room and one flagged monitored, so that plain users see only r1 while monitors
     * also see and enter mon.
     */
    private static final String ROOMS = "{'tid': 'RoomList', 'rooms': [{'id': 'r1', 'name': 'Lobby'}, {'id': 'mon', 'name': 'Monitors', 'monitored': true}]}";

    /**
     * A MemberStatus with status true makes alice a member of the room, so the client tracks its
     * chat; clearing calls afterwards drops the onChatEntered call, so the next lastCall sees the
     * event under test.
     */
    private Chat enter(String roomId) throws Exception {
        send("/chat", "{'tid': 'MemberStatus', 'member': {'roomid': '" + roomId + "', 'uid': 'alice', 'status': true}}");
        calls.clear();
        return user.getChatById(roomId);
    }

    @Test
    public void publicRoomListHidesMonitoredRoomsFromOtherUsers() throws Exception {
        send("/chat", ROOMS);
        // Without the PublicChats feature the room list reaches no listener at all.
        assertTrue(calls.isEmpty());

        // The feature is added after login and still takes effect for the next RoomList.
        user.getSupportedClientFeatures().add(ClientFeature.PublicChats);
        send("/chat", ROOMS);
        assertEquals(List.of("r1"), each(lastCall("onPublicChatListReceived")[0], Chat::getId));
        // A plain user never sends EnterChat for the monitored room.
        assertTrue(server.getReceived().isEmpty());
    }

    @Test
    public void monitorsEnterTheMonitoredRoomsOfTheList() throws Exception {
        // Alice lacks PublicChats in this test, so the only list call and the only EnterChat are
        // the monitor's, and its list keeps the monitored room.
        SystemUserImpl monitor = newUser("mod", true);
        monitor.getSupportedClientFeatures().add(ClientFeature.PublicChats);
        send("/chat", ROOMS);
        assertEquals(List.of("r1", "mon"), each(lastCall("onPublicChatListReceived")[0], Chat::getId));
        assertEquals(List.of(Map.of("tid", "EnterChat", "id", "mon")), server.getReceived());
    }

    @Test
    public void openedRoomsAreReportedUnlessMonitored() throws Exception {
        send("/chat", "{'tid': 'Room', 'room': {'id': 'r2', 'name': 'Tactics'}}");
        assertEquals("r2", ((Chat) lastCall("onChatOpened")[0]).getId());

        calls.clear();
        // A monitored room and a Room event without a room both give no listener call; only the
        // second is logged as malformed.
        send("/chat", "{'tid': 'Room', 'room': {'id': 'mon', 'monitored': true}}");
        send("/chat", "{'tid': 'Room'}");
        assertTrue(calls.isEmpty());
        assertTrue(logged.toString().contains("Malformed Room event received on channel /chat"));
    }

    @Test
    public void memberStatusEntersAndExitsTheUsersChats() throws Exception {
        // Status true for the live user creates the chat and reports her as its entering member.
        send("/chat", "{'tid': 'MemberStatus', 'member': {'roomid': 'r1', 'uid': 'alice', 'status': true, 'head': false}}");
        Chat chat = user.getChatById("r1");
        Object[] args = lastCall("onChatEntered");
        assertSame(chat, args[0]);
        assertEquals("alice", ((ChatMember) args[1]).getUsername());

        // Another member leaving is reported, but alice keeps her chat object.
        send("/chat", "{'tid': 'MemberStatus', 'member': {'roomid': 'r1', 'uid': 'bob', 'status': false}}");
        assertEquals("bob", ((ChatMember) lastCall("onChatExited")[1]).getUsername());
        assertSame(chat, user.getChatById("r1"));

        send("/chat", "{'tid': 'MemberStatus', 'member': {'roomid': 'r1', 'uid': 'alice', 'status': false}}");
        // Called only for its assertion that the last call is onChatExited.
        lastCall("onChatExited");
        // Only alice's own exit removes the chat from the user.
        assertNull(user.getChatById("r1"));
    }

    @Test
    public void theChatOfAnUnknownGameRoomIsLinkedToTheGame() throws Exception {
        send("/game", "{'tid': 'FullGame', 'game': {'id': 202, 'players': [{'uid': 'carol'}, {'uid': 'dave'}], "
                + "'seq': 5, 'moves': 'd4 d5 c4 e6 Nc3', 'clocks': [300, 310], 'draws': []}}");
        // Alice is no player of game 202, so she observes it, and chat G202 is linked to that
        // observed game; a room id that names no game leaves the link null.
        ChatImpl chat = (ChatImpl) enter("G202");
        assertSame(user.getObservedGameById(202L), chat.getGame());
        assertNull(((ChatImpl) enter("General")).getGame());
    }

    @Test
    public void membersListCountsAndMarksTheHead() throws Exception {
        Chat chat = enter("r1");
        // With no count field the count argument is the list size, 2; bob is the head, so his
        // isHead is true and alice's false.
        send("/chat", "{'tid': 'Members', 'room': {'id': 'r1', 'livemembers': [{'uid': 'alice'}, {'uid': 'bob'}], 'head': {'uid': 'bob'}}}");
        Object[] args = lastCall("onMembersListReceived");
        assertSame(chat, args[0]);
        assertEquals(2, args[1]);
        assertEquals(List.of("alice", "bob"), each(args[2], ChatMember::getUsername));
        assertEquals(List.of(false, true), each(args[2], ChatMember::isHead));
        assertEquals("bob", ((ChatMember) args[3]).getUsername());

        // An explicit count of 40 wins over the single listed member; without a head object isHead
        // is null, not false, and the head argument is null.
        send("/chat", "{'tid': 'Members', 'room': {'id': 'r1', 'count': 40, 'livemembers': [{'uid': 'alice'}]}}");
        args = lastCall("onMembersListReceived");
        assertEquals(40, args[1]);
        assertNull(((ChatMember) ((List<?>) args[2]).get(0)).isHead());
        assertNull(args[3]);
    }

    @Test
    public void messagesOfTheUsersChatsAreReceivedWithSortedLatencies() throws Exception {
        String message = "{'tid': 'Chat', 'message': {'id': 'r1', 'txt': 'hello', 'txtid': 1, 'dateTime': 1797500000000, "
                + "'from': {'uid': 'bob'}, 'vulgar': true, 'latencies': {'200': 1, '50': 2}, "
                + "'splitmovelatencies': {'WebSocket': {'100': 4}, 'us:LongPolling': {'300': 1, '20': 7}, 'us:WebSocket': {'9': 9}}}}";
        send("/chat", message);
        // Before alice enters r1 the message reaches no listener.
        assertTrue(calls.isEmpty());

        Chat chat = enter("r1");
        send("/chat", message);
        Object[] args = lastCall("onMessageReceived");
        assertSame(chat, args[0]);
        ChatMessage received = (ChatMessage) args[1];
        assertEquals(List.of(1L, "hello", 1797500000000L, "bob", true), List.of(received.getId(), received.getText(),
                received.getDateTime().getTime(), received.getFrom().getUsername(), received.isVulgar()));
        // Latency keys sort as numbers, 50 before 200, though the JSON lists 200 first and a
        // string order would put "200" first.
        assertEquals("{50=2, 200=1}", received.getLatencies().toString());
        // With no uslatencies field the getter gives null.
        assertNull(received.getUsLatencies());
        Map<ClientTransportTypeArea, Map<Long, Long>> split = received.getSplitMoveLatencies();
        // The expected map puts the us: areas first, us:WebSocket before us:LongPolling, unlike
        // the JSON order; inside each area the keys sort as numbers, 20 before 300.
        assertEquals("{us:WebSocket={9=9}, us:LongPolling={20=7, 300=1}, WebSocket={100=4}}", split.toString());
    }

    @Test
    public void chatIsDisabledByTheLiveUser() throws Exception {
        enter("r1");
        send("/chat", "{'tid': 'DisableChat', 'id': 'r1', 'from': {'uid': 'alice'}}");
        // A DisableChat from alice gives the live user object itself, while one from another uid
        // gives a user equal to a new UserImpl for bob.
        assertSame(user, ((ChatMember) lastCall("onChatDisabled")[1]).getUser());
        send("/chat", "{'tid': 'DisableChat', 'id': 'r1', 'from': {'uid': 'bob'}}");
        assertEquals(new UserImpl("bob", false), ((ChatMember) lastCall("onChatDisabled")[1]).getUser());
    }

    @Test
    public void historyLeavesMonitorsMessagesOutForOtherUsers() throws Exception {
        // The second message comes from a uid flagged monitor.
        String archive = "{'tid': 'ChatArchive', 'id': 'r1', 'vulgar': false, 'messages': ["
                + "{'txtid': 1, 'dateTime': 1, 'from': {'uid': 'bob'}, 'txt': 'hello'},"
                + "{'txtid': 2, 'dateTime': 2, 'from': {'uid': 'mod', 'monitor': true}, 'txt': 'watching'},"
                + "{'txtid': 3, 'dateTime': 3, 'from': {'uid': 'alice'}, 'txt': 'hi bob'}]}";
        enter("r1");
        send("/chat", archive);
        // For a plain user the monitor's message is left out, leaving two of the three texts.
        assertEquals(List.of("hello", "hi bob"), each(lastCall("onMessageHistoryReceived")[1], ChatMessage::getText));

        SystemUserImpl monitor = newUser("mod", true);
        send("/chat", "{'tid': 'MemberStatus', 'member': {'roomid': 'r1', 'uid': 'mod', 'status': true}}");
        calls.clear();
        send("/chat", archive);
        // Both users are now in r1, so the archive gives one history call per user in no fixed
        // order; the monitor's call is picked by comparing its chat argument with the monitor's
        // own chat.
        Object[] monitorsCall = calls.get(0)[1] == monitor.getChatById("r1") ? calls.get(0) : calls.get(1);
        // The monitor gets all three messages, its own included.
        assertEquals(List.of("hello", "watching", "hi bob"), each(monitorsCall[2], ChatMessage::getText));
    }

    @Test
    public void removedTextsAreReported() throws Exception {
        Chat chat = enter("r1");
        send("/chat", "{'tid': 'RemoveText', 'id': 'r1', 'from': {'uid': 'bob'}, 'txtid': 1}");
        // RemoveText reports the chat, the sender as a user and the text id as a long.
        assertEquals(List.of(chat, new UserImpl("bob", false), 1L), List.of(lastCall("onMessageRemoved")));
        send("/chat", "{'tid': 'RemoveTextArchive', 'id': 'r1', 'from': {'uid': 'mod'}, 'to': {'uid': 'alice'}}");
        Object[] args = lastCall("onUserMessagesRemoved");
        assertEquals(new UserImpl("mod", false), args[1]);
        // RemoveTextArchive reports the remover and the user whose messages went; alice as the
        // target is given as the live user object.
        assertSame(user, args[2]);
    }

    @Test
    public void publicRoomInfoGivesTheMemberCounts() throws Exception {
        send("/chat", "{'tid': 'PublicRoomInfo', 'roommembercounts': {'r1': 5}}");
        // The counts are passed on as a map from room id to member count.
        assertEquals(Map.of("r1", 5), lastCall("onPublicChatInfoReceived")[0]);
    }

    @Test
    public void withoutChatListenerChatEventsAreLoggedAsUnsupported() throws Exception {
        // With no chat listener the event is not dropped silently: it is logged as unsupported
        // with the channel and the username.
        user.setChatListener(null);
        send("/chat", "{'tid': 'PublicRoomInfo', 'roommembercounts': {'r1': 5}}");
        assertTrue(calls.isEmpty());
        assertTrue(logged.toString().contains("ChatChannelHandler.handleUnsupported: channelId=/chat, username=alice"));
    }
}
