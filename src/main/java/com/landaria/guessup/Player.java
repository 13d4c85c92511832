/*
 * Models a player's entry in a room. toMap builds the values written when a player is added: only
 * totalAttempts and hasWon. The getters let the list adapter read name, rank and attempts.
 * @IgnoreExtraProperties makes the database ignore fields the class does not declare when it reads
 * a node into this class.
 */
package com.landaria.guessup;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Player {
    String playerName;
    int totalAttempts;
    int playerRank;
    /**
     * Defaults to false, so a player made with the no-argument constructor starts as not having
     * won.
     */
    Boolean hasWon = false;

    public Player() {
    }

    public Player(int totalAttempts) {
        this.totalAttempts = totalAttempts;
    }

    public Player(String playerName, int totalAttempts, int playerRank, Boolean hasWon) {
        this.playerName = playerName;
        this.totalAttempts = totalAttempts;
        this.playerRank = playerRank;
        this.hasWon = hasWon;
    }

    @Exclude
    public Map<String, Object> toMap() {
        // For example, new Player() yields {totalAttempts: 0, hasWon: false}; the name and the
        // rank are left out.
        HashMap<String, Object> result = new HashMap<>();
        result.put("totalAttempts", totalAttempts);
        result.put("hasWon", hasWon);
        return result;
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getTotalAttempts() {
        return totalAttempts;
    }

    public int getPlayerRank() {
        return playerRank;
    }
}
