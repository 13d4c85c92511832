/*
 * Provides small helpers: a random six-character room code drawn from uppercase letters and
 * digits, and regular and bold typefaces loaded from the app's assets.
 */
package com.landaria.guessup;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Random;

public class Utility {
    public String generateRoomCode() {
        StringBuilder roomCode = new StringBuilder();
        String values = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        Random random = new Random();
        while (roomCode.length() < 6) {
            // Each of the six positions is drawn independently from the 36 characters in values.
            float index = random.nextFloat() * values.length();
            roomCode.append(values.charAt((int) index));
        }

        return roomCode.toString();
    }

    public Typeface getFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "PTSans-Regular.ttf");
    }

    public Typeface getBoldFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "PTSans-Bold.ttf");
    }
}
