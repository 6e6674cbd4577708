/*
 * Drives client handlers through LiveTestBase. send delivers a quoted-key message to a channel
 * path, and lastCall gives the arguments of the latest recorded listener call. calls holds the
 * recorded calls, logged holds the log lines, and user is the logged-in system user. The tests
 * cover admin messages and alerts, unsupported or malformed events, challenge defaults and
 * equality, and per-transport user counts.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ClientTransportType;
import com.dorvolio.live.client.LiveChessClient.AdminMessageType;
import com.dorvolio.live.client.PieceColor;
import com.dorvolio.live.util.GameTimeConfig;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AdminAndRecordsTest extends LiveTestBase {

    /**
     * The monitor flags match the payloads: "mod" sends monitor true, and "bob" has no monitor
     * entry, which parses as false.
     */
    private static final UserImpl MOD = new UserImpl("mod", true);
    private static final UserImpl BOB = new UserImpl("bob", false);

    @Test
    public void adminMessagesAreReceivedWithTheirType() throws Exception {
        // Every admin message type carries the same fields, so one payload is sent for each type.
        for (AdminMessageType type : AdminMessageType.values()) {
            send("/public/admin", "{'tid': '" + type + "', 'from': {'uid': 'mod', 'monitor': true}, 'to': {'uid': 'bob'}, "
                    + "'reason': 'spam', 'txt': 'Stop', 'period': 3600}");
            // The arguments come in the order sender, target, type, reason, text, period. The
            // period 3600 arrives as a Long.
            assertEquals(List.of(MOD, BOB, type, "spam", "Stop", 3600L), List.of(lastCall("onAdminMessageReceived")));
        }
    }

    @Test
    public void serverAlertsAreReceivedOnlyWithAnAdminListener() throws Exception {
        send("/public/admin", "{'tid': 'Shutdown', 'from': {'uid': 'mod'}, 'codemessage': 'in.5.minutes'}");
        assertEquals(List.of(MOD, "in.5.minutes"), List.of(lastCall("onServerShutdownAlertReceived")));
        send("/public/admin", "{'tid': 'Maintenance', 'from': {'uid': 'mod'}, 'codemessage': 'at.midnight'}");
        assertEquals(List.of(MOD, "at.midnight"), List.of(lastCall("onServerMaintenanceAlertReceived")));
        send("/public/admin", "{'tid': 'HotConfig', 'from': {'uid': 'mod'}, 'property': 'flood.limit', 'value': '5'}");
        assertEquals(List.of(MOD, "flood.limit", "5"), List.of(lastCall("onHotConfigPropertySet")));

        // With the admin listener removed, the same alert records no call and is logged as
        // unsupported instead.
        calls.clear();
        user.setAdminEventListener(null);
        send("/public/admin", "{'tid': 'Shutdown', 'from': {'uid': 'mod'}, 'codemessage': 'in.5.minutes'}");
        assertTrue(calls.isEmpty());
        assertTrue(logged.toString().contains("PublicAdminChannelHandler.handleUnsupported: channelId=/public/admin"));
    }

    @Test
    public void unknownEventsAndFailingHandlersAreLoggedAndTheNextMessageIsHandled() throws Exception {
        // An unknown tid goes to handleUnsupported, whose warning lists each data entry on its own
        // "  key -> value" line.
        send("/game", "{'tid': 'Bogus', 'gid': 7}");
        String warning = logged.get(logged.size() - 1);
        assertTrue(warning, warning.startsWith("GameChannelHandler.handleUnsupported: channelId=/game, username=alice, data map entries:"));
        assertTrue(warning, warning.contains("  tid -> Bogus\n") && warning.contains("  gid -> 7\n"));

        // Members without its fields is malformed. The chat handler logs the formatted error, and
        // the following valid message is still handled, leaving exactly one recorded call.
        send("/chat", "{'tid': 'Members'}");
        assertTrue(logged.get(logged.size() - 1).startsWith("ChatChannelHandler: user=alice, message=Malformed Members event received on channel /chat"));
        send("/chat", "{'tid': 'PublicRoomInfo', 'roommembercounts': {'r1': 5}}");
        lastCall("onPublicChatInfoReceived");
        assertEquals(1, calls.size());

        // Even with a null user, the handler logs the unsupported event with username=null.
        ChannelDefinition.Games.getHandler().handle("/game", null, Map.of("tid", "Bogus"));
        assertTrue(logged.get(logged.size() - 1).startsWith("GameChannelHandler.handleUnsupported: channelId=/game, username=null"));
    }

    @Test
    public void challengeDefaultsSeeksAndEquality() {
        // A new challenge defaults to an undefined color, rated play and a 50/3 time control. It
        // is a seek only when its target is empty, and setColor(null) falls back to UNDEFINED.
        ChallengeImpl challenge = new ChallengeImpl(user, "bob");
        assertEquals(PieceColor.UNDEFINED, challenge.getColor());
        assertTrue(challenge.isRated());
        assertEquals(new GameTimeConfig(50, 3), challenge.getGameTimeConfig());
        assertFalse(challenge.isSeek());
        assertTrue(new ChallengeImpl(user, "").isSeek());
        challenge.setTo("");
        assertTrue(challenge.isSeek());
        challenge.setColor(null);
        assertEquals(PieceColor.UNDEFINED, challenge.getColor());
        try {
            new ChallengeImpl(null, "bob");
            fail();
        } catch (NullPointerException expected) {
        }

        // When an id is set, equality and hashCode depend on the id alone. A null id never equals
        // a set one, in either direction.
        ChallengeImpl withId = new ChallengeImpl(1L, user, "bob", PieceColor.WHITE, true, null, null, null, null);
        ChallengeImpl sameId = new ChallengeImpl(1L, BOB, null, PieceColor.BLACK, false, new GameTimeConfig(1, 0), 1, 2, 3);
        assertEquals(withId, sameId);
        assertEquals(withId.hashCode(), sameId.hashCode());
        assertNotEquals(withId, new ChallengeImpl(null, user, "bob", PieceColor.WHITE, true, null, null, null, null));
        assertNotEquals(new ChallengeImpl(null, user, "bob", PieceColor.WHITE, true, null, null, null, null), withId);
        assertNotEquals(withId, new ChallengeImpl(2L, user, "bob", PieceColor.WHITE, true, null, null, null, null));

        // Without ids, the creator instance and the "by" value don't affect equality, but the time
        // control and the rematch game id do.
        ChallengeImpl one = new ChallengeImpl(user, "bob");
        ChallengeImpl other = new ChallengeImpl(new UserImpl("alice", false), "bob");
        other.setBy("carol");
        assertEquals(one, other);
        assertEquals(one.hashCode(), other.hashCode());
        other.setGameTimeConfig(new GameTimeConfig(50, 4));
        assertNotEquals(one, other);
        other.setGameTimeConfig(new GameTimeConfig(50, 3));
        other.setRematchGameId(9L);
        assertNotEquals(one, other);
    }

    @Test
    public void dcUsersCountIsTheCountHeldForTheType() {
        // A transport absent from the counts, or any transport before counts are set, reports 0.
        // The stored 12L is returned as 12.
        ServerStatsImpl stats = new ServerStatsImpl();
        assertEquals(0, stats.getDcUsersCountFor(ClientTransportType.WebSocket));
        stats.setDcUsersCounts(Map.of(ClientTransportType.WebSocket, 12L));
        assertEquals(12, stats.getDcUsersCountFor(ClientTransportType.WebSocket));
        assertEquals(0, stats.getDcUsersCountFor(ClientTransportType.LongPolling));
    }
}
