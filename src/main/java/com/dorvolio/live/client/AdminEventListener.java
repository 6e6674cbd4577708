package com.dorvolio.live.client;

/**
 * Listener of the messages and alerts of the server's admins.
 */
public interface AdminEventListener {

    void onAdminMessageReceived(User sender, User target, LiveChessClient.AdminMessageType type, String reason, String txt, Long period);

    void onServerShutdownAlertReceived(User from, String codeMessage);

    void onServerMaintenanceAlertReceived(User from, String codeMessage);

    void onHotConfigPropertySet(User from, String property, String value);
}
