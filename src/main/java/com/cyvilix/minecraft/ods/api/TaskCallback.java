/*
 * Declares an empty interface with no methods in the api package.
 */
package com.cyvilix.minecraft.ods.api;

public interface TaskCallback {
}
