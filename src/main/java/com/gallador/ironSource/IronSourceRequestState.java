/*
 * Tracks a provider's load cycle: idle, load in flight, or ad loaded.
 */
package com.gallador.ironSource;

public enum IronSourceRequestState {
    NONE,
    REQUESTED,
    LOADED
}
