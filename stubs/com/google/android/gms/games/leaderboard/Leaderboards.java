// Stand-in for Google Play Games' Leaderboards API (a sign-in service; not served): keeps the best
// submitted score of each player per leaderboard, and answers pages of them ranked from the best.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
    public static final int PAGE_DIRECTION_NEXT = 0;
    public static final int PAGE_DIRECTION_PREV = 1;

    public static class LoadScoresResult implements Result {
        private final LeaderboardScoreBuffer scores;

        LoadScoresResult(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        @Override
        public Status getStatus() {
            // Always SUCCESS, where the service's results can carry failure codes such as a
            // network error.
            return new Status(CommonStatusCodes.SUCCESS);
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    // Best score of each player (and the player) per leaderboard.
    private final Map<String, Map<Player, Long>> best = new HashMap<>();

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        Games.player(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Player player = Games.player(client);
        Map<Player, Long> scores = best.computeIfAbsent(leaderboardId, id -> new LinkedHashMap<>());
        Long previous = scores.get(player);
        // A higher score always wins, though Play Games leaderboards can be set to rank lower
        // scores first.
        if (previous == null || score > previous)
            scores.put(player, score);
    }

    /**
     * Span and collection are ignored: every score ever submitted counts, where Play Games filters
     * by time span and by public or social collection.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        Games.player(client);
        return page(leaderboardId, ranked(leaderboardId), 0, maxResults);
    }

    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        Player player = Games.player(client);
        int playerIndex = 0;
        List<LeaderboardScore> ranked = ranked(leaderboardId);
        for (LeaderboardScore score : ranked)
            if (score.getScoreHolder() == player)
                playerIndex = (int) score.getRank() - 1;
        return page(leaderboardId, ranked, playerIndex - maxResults / 2, maxResults);
    }

    public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        Games.player(client);
        int start = pageDirection == PAGE_DIRECTION_PREV ? buffer.firstIndex - maxResults : buffer.firstIndex + buffer.getCount();
        return page(buffer.leaderboardId, ranked(buffer.leaderboardId), start, maxResults);
    }

    private PendingResult<LoadScoresResult> page(String leaderboardId, List<LeaderboardScore> ranked, int start, int maxResults) {
        int from = Math.min(Math.max(start, 0), ranked.size());
        int to = Math.min(from + maxResults, ranked.size());
        return new PendingResult<>(new LoadScoresResult(
                new LeaderboardScoreBuffer(leaderboardId, from, new ArrayList<>(ranked.subList(from, to)))));
    }

    private List<LeaderboardScore> ranked(String leaderboardId) {
        List<Map.Entry<Player, Long>> entries = new ArrayList<>();
        Map<Player, Long> scores = best.get(leaderboardId);
        if (scores != null)
            entries.addAll(scores.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (Map.Entry<Player, Long> entry : entries)
            ranked.add(new LeaderboardScore(entry.getKey(), entry.getValue(), ranked.size() + 1));
        return ranked;
    }
}
