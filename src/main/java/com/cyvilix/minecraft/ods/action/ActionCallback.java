/*
 * Pair of choice callbacks that DialogHelper calls on button presses.
 */
package com.cyvilix.minecraft.ods.action;

public interface ActionCallback {
    void onPositive();

    void onNegative();
}
