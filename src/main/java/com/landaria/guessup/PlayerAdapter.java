/*
 * Binds a list of Player objects to item_player rows, each showing a player's name, rank and
 * attempt count on three buttons set in the app font. getView reads the player at the given
 * position from the same list that was handed to the superclass.
 */
package com.landaria.guessup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.List;

public class PlayerAdapter extends ArrayAdapter<Player> {
    List<Player> playerList;
    Context context;
    Typeface font;

    public PlayerAdapter(Context context, List<Player> playerList) {
        super(context, R.layout.item_player, playerList);
        this.context = context;
        this.playerList = playerList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is not reused.
        View linearLayout = LayoutInflater.from(context).inflate(R.layout.item_player, null, false);
        font = new Utility().getFont(context);
        Button playerName = linearLayout.findViewById(R.id.player_name);
        Button playerRank = linearLayout.findViewById(R.id.player_rank);
        Button playerAttempt = linearLayout.findViewById(R.id.player_attempt);
        playerName.setTypeface(font);
        playerAttempt.setTypeface(font);
        playerRank.setTypeface(font);

        Player playerObj = playerList.get(position);
        // For example, a stored -4 is shown as 4, while 0 and positive counts pass through
        // unchanged.
        int totalAttempts = playerObj.getTotalAttempts();

        /**
         *  Show the attempt count as a positive number
         */
        totalAttempts = (totalAttempts < 0) ? totalAttempts * -1 : totalAttempts;

        playerName.setText(playerObj.getPlayerName());
        // Appending an empty string turns the int into text; passing a bare int to setText would
        // be taken as a string resource id.
        playerRank.setText(playerObj.getPlayerRank() + "");
        playerAttempt.setText(totalAttempts + "");
        return linearLayout;
    }
}
