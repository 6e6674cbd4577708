/*
 * Callbacks for chat events: the public room list and member counts, chats opened, members
 * entering, exiting or being disabled, member lists, messages and their history, and the removal
 * of one message or of a user's messages.
 */
package com.dorvolio.live.client;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Listener of the chats.
 */
public interface ChatListener {

    void onPublicChatListReceived(Collection<? extends Chat> chats);

    void onChatOpened(Chat chat);

    void onChatEntered(Chat chat, ChatMember member);

    void onChatExited(Chat chat, ChatMember member);

    void onMembersListReceived(Chat chat, int membersCount, List<ChatMember> members, ChatMember head);

    void onMessageReceived(Chat chat, ChatMessage message);

    void onChatDisabled(Chat chat, ChatMember member);

    void onMessageHistoryReceived(Chat chat, List<ChatMessage> messages);

    void onMessageRemoved(Chat chat, User from, Long txtid);

    void onUserMessagesRemoved(Chat chat, User from, User to);

    /**
     * @param memberCounts public room id -> number of members
     */
    void onPublicChatInfoReceived(Map<String, Integer> memberCounts);
}
