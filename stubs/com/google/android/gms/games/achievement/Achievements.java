// Stand-in for Google Play Games' Achievements API (a sign-in service; not served): keeps each
// achievement's unlocked state and steps.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
    private final Set<String> unlocked = new HashSet<>();
    private final Map<String, Integer> steps = new HashMap<>();

    public void unlockImmediate(GoogleApiClient client, String id) {
        Games.player(client);
        unlocked.add(id);
    }

    /**
     * Steps only add up; no total is known here, so reaching it never unlocks the achievement as
     * Play Games does.
     */
    public void incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        Games.player(client);
        steps.put(id, getSteps(id) + numSteps);
    }

    public void setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        Games.player(client);
        steps.put(id, Math.max(getSteps(id), numSteps));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Games.player(client);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public boolean isUnlocked(String id) {
        return unlocked.contains(id);
    }

    public int getSteps(String id) {
        Integer current = steps.get(id);
        return current == null ? 0 : current;
    }
}
