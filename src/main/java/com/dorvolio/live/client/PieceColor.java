/*
 * Piece colors, as a Challenge's getColor returns them.
 */
package com.dorvolio.live.client;

public enum PieceColor {
    WHITE, BLACK, UNDEFINED
}
