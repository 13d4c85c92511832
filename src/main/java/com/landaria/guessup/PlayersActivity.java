/*
 * Runs one player's view of a shared number-guessing room kept in Firebase Realtime Database under
 * the room code. onCreate wires the views, then listens to the room's isStarted flag, reads
 * numberToGuess and gameRange once, and watches the players list ordered by totalAttempts to
 * rebuild the ranked list and detect a winner. Guesses are checked on the device against
 * numberToGuess, and each guess or each 5-second idle tick goes through increaseAttempts, which
 * writes this player's totalAttempts and hasWon back to the room. The Handler and the live
 * listeners are shared state that onDestroy tears down.
 */
package com.landaria.guessup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so the activity itself can be posted to the Handler as the idle-attempt
 * timer.
 */
public class PlayersActivity extends AppCompatActivity implements Runnable {
    TextView roomCodeTextView, gameRes, gameText, gameStatus, gameInfo_1, gameInfo_2, correctNumberTextView;
    CardView gameBar;

    Typeface font, boldFont;
    EditText guessInput;
    Button guessButton;
    ListView playerListView;
    String roomCode, winnerName, gameRange;
    /**
     * Both come from the database: numberToGuess is read once, while myAttempts is refreshed from
     * this player's node on each players update and incremented before being written back.
     */
    Integer numberToGuess, myAttempts;
    FirebaseDatabase database;
    DatabaseReference playerRef, isStartedRef;
    SharedPreferences GameSharedPreferences;

    Query playerQuery;
    ValueEventListener playerEvent, isStartedEvent;
    List<Player> playerList;
    PlayerAdapter playerAdapter;
    Handler handler;
    /**
     * anyWinner and winnerName are set when any player node reports hasWon; isLeader comes from
     * the launching intent.
     */
    boolean anyWinner = false, isStarted, isLeader = false;
    Vibrator vibrator;
    ImageView shareIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_players);

        roomCodeTextView = findViewById(R.id.room_code);
        playerListView = findViewById(R.id.all_players);
        guessInput = findViewById(R.id.guess_editText);
        guessButton = findViewById(R.id.guess_button);
        gameRes = findViewById(R.id.res_text);
        gameText = findViewById(R.id.game_text);
        shareIcon = findViewById(R.id.share_icon);
        gameStatus = findViewById(R.id.game_status);
        correctNumberTextView = findViewById(R.id.correct_text);

        gameBar = findViewById(R.id.game_bar);
        gameInfo_1 = findViewById(R.id.game_info_1);
        gameInfo_2 = findViewById(R.id.game_info_2);

        GameSharedPreferences = getSharedPreferences("GameSharedPref", Context.MODE_PRIVATE);

        // The launching intent must carry a roomCode extra, since every database path below is a
        // child of that key.
        roomCode = getIntent().getExtras().getString("roomCode");
        isLeader = getIntent().getExtras().getBoolean("isLeader", false);

        // Guessing stays disabled until the isStarted listener sees true, so no attempt can be
        // counted before the game begins.
        guessButton.setEnabled(false);
        guessInput.setEnabled(false);
        // Only the leader gets a clickable start control; other players see a waiting message
        // instead.
        if (isLeader) {
            gameRes.setBackground(ContextCompat.getDrawable(PlayersActivity.this, R.drawable.button_border_2));
            gameRes.setText("Start the Game");
            gameRes.setTextColor(ContextCompat.getColor(PlayersActivity.this, R.color.white));
            gameRes.setEnabled(true);
        } else {
            gameRes.setEnabled(false);
            correctNumberTextView.setVisibility(View.VISIBLE);
            correctNumberTextView.setText("Waiting for leader to start the game");
        }

        font = new Utility().getFont(PlayersActivity.this);
        boldFont = new Utility().getBoldFont(PlayersActivity.this);

        roomCodeTextView.setTypeface(font);
        guessButton.setTypeface(font);

        gameRes.setTypeface(boldFont);
        gameText.setTypeface(font);
        gameInfo_1.setTypeface(font);
        gameInfo_2.setTypeface(font);
        gameStatus.setTypeface(boldFont);

        gameStatus.setText("Not Started");

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (roomCode.length() > 0)
            roomCodeTextView.setText("Code: "+ roomCode);

        database = FirebaseDatabase.getInstance();

        handler = new Handler();

        // Writing true to isStarted fires the isStarted listener on every client in the room, this
        // one included.
        gameRes.setOnClickListener(view -> {
            database.getReference(roomCode).child("isStarted").setValue(true);
        });

        roomCodeTextView.setOnClickListener(view -> {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Room Code", roomCode);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(this.getApplicationContext(), "Room code copied", Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        });

        isStartedRef = database.getReference(roomCode).child("isStarted");
        isStartedEvent = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                isStarted = snapshot.getValue(Boolean.class);

                try {
                    if (isStarted) {
                        // Starts the idle timer: if no guess arrives within 5 seconds, run()
                        // counts one attempt.
                        handler.postDelayed(PlayersActivity.this, 5000);
                        gameRes.setText("Game Started");
                        gameStatus.setText("Started");
                        gameRes.setBackground(null);
                        gameRes.setEnabled(false);
                        gameRes.setTextColor(ContextCompat.getColor(PlayersActivity.this, R.color.colorPrimary));
                        correctNumberTextView.setVisibility(View.GONE);

                        guessButton.setEnabled(true);
                        guessInput.setEnabled(true);
                        // The listener detaches itself after the first start, so later changes to
                        // the flag cannot restart the timer or re-enable input.
                        isStartedRef.removeEventListener(this);

                    }
                } catch (Exception ignored) {
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        isStartedRef.addValueEventListener(isStartedEvent);

        // Read once and cached; guesses compare against this value, and later changes to the node
        // are not seen here.
        database.getReference(roomCode).child("numberToGuess").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                numberToGuess = snapshot.getValue(Integer.class);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        DatabaseReference gameRangeRef = database.getReference(roomCode).child("gameRange");
        gameRangeRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                gameRange = snapshot.getValue(String.class);

                try {
                    // A null gameRange throws here and lands in the catch, so a toast is shown
                    // instead of the range.
                    if (gameRange.length() > 0)
                        gameInfo_2.setText("Game Range 0 - "+gameRange);
                } catch (Exception err) {
                    Toast.makeText(getApplicationContext(), "Error getting game range", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        playerRef =  database.getReference(roomCode).child("players");
        // Ordering by totalAttempts makes list position the rank: a winner's negated count, such
        // as -4, sorts before any positive count such as 3, so the winner is listed first.
        playerQuery = playerRef.orderByChild("totalAttempts");

        playerEvent = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The list is rebuilt from scratch on every change and given a new adapter, so
                // rank restarts at 1 and follows query order.
                playerList = new ArrayList<Player>();
                int rank = 1;
                for (DataSnapshot dataSnapshot: snapshot.getChildren()) {
                    Integer attempts = dataSnapshot.child("totalAttempts").getValue(Integer.class);
                    Boolean playerHasWon = dataSnapshot.child("hasWon").getValue(Boolean.class);
                    String playerName  = dataSnapshot.getKey();

                    // Picks this device's own attempt count out of the snapshot by matching the
                    // node key to the stored player name, ignoring case.
                    if (playerName.equalsIgnoreCase(getPlayerName()))
                        myAttempts = attempts;

                    // Any player with hasWon true ends the game on every client: input is locked,
                    // the winner and the hidden number are shown, and the idle timer is cancelled
                    // so no further attempts are written.
                    if (playerHasWon) {
                        anyWinner = true;
                        winnerName = playerName;

                        guessButton.setEnabled(false);
                        guessInput.setEnabled(false);
                        guessButton.setText("Game Ended");
                        gameRes.setText(winnerName + " is Winner");
                        gameText.setText("Press back to create a new game");

                        handler.removeCallbacksAndMessages(null);

                        gameStatus.setText("Ended");
                        correctNumberTextView.setText("Number was "+numberToGuess);
                        correctNumberTextView.setVisibility(View.VISIBLE);

                        gameBar.setBackgroundColor(ContextCompat.getColor(PlayersActivity.this, R.color.gameBarWin));

                        try {
                            // VibrationEffect exists from API 26; older devices fall back to the
                            // duration-only call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                vibrator.vibrate(300);
                            }
                        } catch (Exception ignored) {}
                    }

                    playerList.add(new Player(playerName, attempts, rank, playerHasWon));
                    rank++;
                }

                playerAdapter = new PlayerAdapter(PlayersActivity.this, playerList);
                playerListView.setAdapter(playerAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        playerQuery.addValueEventListener(playerEvent);

        // Each branch that counts an attempt goes through increaseAttempts, which also resets the
        // idle timer. Example: with target 42, a guess of 50 shows LESS THAN 50 and adds one
        // attempt.
        guessButton.setOnClickListener(view -> {
            String guessedNumber = guessInput.getText().toString();

            if (guessedNumber.length() > 0) {
                gameStatus.setText("Started");

                if (Integer.parseInt(guessedNumber) > numberToGuess) {
                    gameRes.setText("Number is LESS THAN "+guessedNumber);
                    guessInput.setText("");

                    increaseAttempts(false);
                } else if (Integer.parseInt(guessedNumber) < numberToGuess) {
                    gameRes.setText("Number is GREATER THAN "+guessedNumber);
                    guessInput.setText("");
                    increaseAttempts(false);
                } else if (Integer.parseInt(guessedNumber) == numberToGuess) {
                    gameRes.setText("You Won");
                    guessInput.setEnabled(false);
                    guessButton.setEnabled(false);
                    increaseAttempts(true);
                }
            }
        });

        shareIcon.setOnClickListener(view -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // The message carries the room code so the receiver can join the same room.
            String link = "Play GuessUp - Multiplayer Guessing Game\n\n" +
                    "Join the game with code "+roomCode
                    +"\n\n"+"Get it from https://play.google.com/store/apps/details?id="+getPackageName();

            shareIntent.putExtra(Intent.EXTRA_TEXT, link);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "GuessUp - Multiplayer Guessing Game");
            startActivity(Intent.createChooser(shareIntent, "Share using"));
        });

        // Initializes the Mobile Ads SDK and loads a banner into the layout's ad view.
        MobileAds.initialize(this);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Reads the name stored under player_name; that name is the key of this player's node under
     * the room's players, used for reads, writes and removal.
     */
    public String getPlayerName() {
        String showName = "";
        try {
            showName = GameSharedPreferences.getString("player_name", "");
        } catch (Exception ignored) {
        }
        return showName;
    }

    // Runs every 5 seconds without a guess and counts it as an attempt
    @Override
    public void run() {
        increaseAttempts(false);
    }

    /**
     * Counts one more attempt and pushes it to this player's node. Below 30 the count is written
     * with hasWon and the idle timer is rescheduled, or cancelled on a win; otherwise nothing is
     * written and input is locked. Example: myAttempts 4 and a win gives 5, stored as -5.
     */
    public void increaseAttempts(boolean isWinner) {
        myAttempts = myAttempts + 1;
        // Example: at 29 attempts the next call makes 30, which fails this check, so the 30th
        // attempt is never written.
        if (myAttempts < 30) {

            // The winner's attempt count is stored negated
            if (isWinner)
                myAttempts = myAttempts * -1;

            DatabaseReference myPlayerRef = database.getReference(roomCode).child("players").child(getPlayerName());
            myPlayerRef.child("totalAttempts").setValue(myAttempts);
            myPlayerRef.child("hasWon").setValue(isWinner);

            if (!isWinner) {
                // Clearing before reposting keeps a single pending timer, so a manual guess pushes
                // the next idle attempt 5 seconds out rather than adding a second one.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(this, 5000);
            } else {
                handler.removeCallbacksAndMessages(null);
            }
        } else {
            handler.removeCallbacksAndMessages(null);

            guessButton.setEnabled(false);
            guessInput.setEnabled(false);
            guessButton.setText("Game Ended");
            gameRes.setText("Maximum attempts reached");
            correctNumberTextView.setText("Game Over");
            correctNumberTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("ONSTOP = ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the idle timer and detaches both live listeners so their callbacks no longer reach
        // this destroyed activity.
        handler.removeCallbacksAndMessages(null);
        playerQuery.removeEventListener(playerEvent);
        isStartedRef.removeEventListener(isStartedEvent);
        // A screen turned or otherwise rebuilt keeps its player in the room.
        if (isFinishing())
            database.getReference(roomCode).child("players").child(getPlayerName()).removeValue();
        System.out.println("ONSTOP = 1");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back removes this player's node from the room, and the other clients' players
        // listeners then drop it from their lists.
        database.getReference(roomCode).child("players").child(getPlayerName()).removeValue();
    }
}
