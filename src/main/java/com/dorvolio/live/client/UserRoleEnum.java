package com.dorvolio.live.client;

/**
 * The role a user has in a game's chat.
 */
public enum UserRoleEnum {
    Observer
}
