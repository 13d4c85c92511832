/*
 * Runs the game's home screen: it keeps the player's name in private shared preferences, lets the
 * player create a guessing room or join one by code, and links out to the store and to a share
 * chooser. checkSharedPref loads the name into playerNameFromPref and enables the create and join
 * buttons only when that name is non-empty, because both room flows use it as the player's key
 * under the room's players node. Creating a room writes the secret number, the range and an
 * unstarted flag under a new room key, then opens PlayersActivity as leader. Joining first checks
 * that the key exists in the database, then adds the player and opens PlayersActivity without the
 * leader flag.
 */
package com.landaria.guessup;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;
import java.util.Random;

public class HomeActivity extends AppCompatActivity {
    Button createRoom, joinRoom, setName;
    TextView gameHelp, mainTitle, gameNote;
    ImageView eyeIcon, rateIcon, shareIcon, moreIcon;
    /**
     * Click counter for the help toggle; starting at 1 means the first click makes it even, so the
     * help text appears on the first tap.
     */
    int count = 1;
    /**
     * Cached saved name, refreshed by checkSharedPref; both room flows use it as this player's
     * child key under players, so it must be non-empty before either runs.
     */
    String playerNameFromPref;
    Typeface font, boldFont;
    SharedPreferences GameSharedPreferences;
    DatabaseReference mDatabase;
    /**
     * Kept as a field so the range listeners, which are built inside the create-room click, can
     * dismiss the sheet that click opened; each click replaces it with a new sheet.
     */
    BottomSheetDialog mBottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        createRoom = findViewById(R.id.create_room);
        joinRoom = findViewById(R.id.join_room);
        gameNote = findViewById(R.id.note);
        setName = findViewById(R.id.set_name);
        mainTitle = findViewById(R.id.main_title);
        gameHelp = findViewById(R.id.game_help);
        eyeIcon = findViewById(R.id.eye_icon);
        rateIcon = findViewById(R.id.rate_icon);
        shareIcon = findViewById(R.id.share_icon);
        moreIcon = findViewById(R.id.more_icon);
        // Root reference; rooms sit directly under it by key, which is why the join query orders
        // the root's children by key.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Must be assigned before checkSharedPref runs, since that method reads from it.
        GameSharedPreferences = getSharedPreferences("GameSharedPref", MODE_PRIVATE);
        font = new Utility().getFont(this);
        boldFont = new Utility().getBoldFont(this);

        // Runs after every view it touches has been found; until a name is saved, create and join
        // stay disabled and the note is shown.
        checkSharedPref();

        createRoom.setTypeface(font);
        joinRoom.setTypeface(font);
        gameNote.setTypeface(font);
        setName.setTypeface(font);
        mainTitle.setTypeface(boldFont);
        gameHelp.setTypeface(font);
        /**
         * To click on eye Icon to Show and Hide Game help text
         */
        eyeIcon.setOnClickListener(v -> {
            // Parity decides visibility: 1→2 shows the help, 2→3 hides it, 3→4 shows it again, and
            // so on.
            count++;
            if (count % 2 == 0) {
                gameHelp.setVisibility(View.VISIBLE);
            } else {
                gameHelp.setVisibility(View.GONE);
            }
        });
        /**
         * To rate the app from play store
         */
        rateIcon.setOnClickListener(v -> {
            // The market: scheme only resolves when a store app is installed.
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY drops the store activity from the back stack once the user leaves it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // Fallback for devices with no store app: the same package's web page opens in
                // whatever app handles the link.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
        });
        /**
         * To share the app URL with others
         */
        shareIcon.setOnClickListener(v -> {
            // The chooser lists every app that accepts plain text; apps such as mail clients use
            // the subject extra as well.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "GuessUp - Multiplayer Guessing Game\n\nPlay Guessing game with your Friends and family. Just create a game and join the multiplayer game.\n" +
                    "Get it from https://play.google.com/store/apps/details?id=" + HomeActivity.this.getPackageName());
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "GuessUp - Multiplayer Guessing Game");
            startActivity(Intent.createChooser(sendIntent, "Share using"));
        });

        /**
         *  To view the developer's other apps on the play store
         */
        moreIcon.setOnClickListener(v -> {
            // If no app can open the link, ActivityNotFoundException is caught and a short toast
            // is shown instead of a crash.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        /**
         * On clicking on set name button to set the player name
         * to use this name when creating and joining player in room
         */
        setName.setOnClickListener(v -> {
            // Inflated with no parent because the dialog supplies its own container once setView
            // is called.
            View view = LayoutInflater.from(this).inflate(R.layout.popup_enter_name, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            /**
             * Adding this popup View to Alert Dailog
             */
            builder.setView(view);
            EditText editTextName = view.findViewById(R.id.editText_name);
            editTextName.setHint("Enter Your Name");
            // CAP_CHARACTERS is only a keyboard hint, so the name is saved exactly as the user
            // typed it.
            editTextName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            // Not cancelable, so only Save or Cancel closes the dialog; the positive button closes
            // it even when the name is rejected, and the user must open it again.
            builder.setCancelable(false).setPositiveButton("Save",
                    (dialog, which) -> {
                        // An empty name is not saved, so the create and join buttons stay
                        // disabled; nor is one with a character that a database key cannot hold.
                        if (editTextName.getText().toString().matches(".*[.#$\\[\\]/].*")) {
                            Toast.makeText(getApplicationContext(), "Name cannot contain . # $ [ ] or /", Toast.LENGTH_SHORT).show();
                        } else if (editTextName.getText().toString().length() > 0) {
                            try {
                                SharedPreferences.Editor mEditor = GameSharedPreferences.edit();
                                // Stored under player_name, the same key checkSharedPref reads;
                                // apply writes to disk in the background but updates the in-memory
                                // preferences at once, so the next line already sees the new name.
                                mEditor.putString("player_name", editTextName.getText().toString());
                                mEditor.apply();
                                // Re-reads the name so create and join become enabled and the
                                // set-name button shows the saved name.
                                checkSharedPref();
                            } catch (Exception exception) {
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Enter your name", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("Cancel",
                    (dialog, which) -> dialog.cancel());
            /**
             * Creating an instance of AlertDailog and Showing its popup view
             */
            AlertDialog alert = builder.create();
            alert.show();
        });
        /**
         * onClick on create room button to set the game range from BottomSheetDialog
         * and create a room for the game with random number to guess, game range and number of
         * attempts
         */
        createRoom.setOnClickListener(v -> {
            {
                // A new sheet is built on every click, so the three range listeners below always
                // belong to the sheet that is currently shown.
                mBottomSheetDialog = new BottomSheetDialog(this);
                View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_popup_select_range, null);
                LinearLayout range100 = sheetView.findViewById(R.id.range_100_l);
                LinearLayout range500 = sheetView.findViewById(R.id.range_500_l);
                LinearLayout range1000 = sheetView.findViewById(R.id.range_1000_l);
                TextView range100Text = sheetView.findViewById(R.id.range_100_text);
                TextView range500Text = sheetView.findViewById(R.id.range_500_text);
                TextView range1000Text = sheetView.findViewById(R.id.range_1000_text);
                range100Text.setTypeface(font);
                range500Text.setTypeface(font);
                range1000Text.setTypeface(font);
                // One room key is made per opened sheet, and the three ranges share it; closing
                // and reopening the sheet gives a fresh key.
                String game_room_key = new Utility().generateRoomCode();
                Random rand = new Random();
                /**
                 * Created and objects of player class and Hashmap to store player details when
                 * creating the game room
                */
                Player playerObj = new Player();
                // A default Player gives {totalAttempts: 0, hasWon: false}; the name is not in the
                // map because it becomes the child key under players.
                Map<String, Object> playerMap = playerObj.toMap();
                range100.setOnClickListener(view -> {
                    int number_to_guess;
                    // nextInt(101) returns 0 to 100 inclusive; the bound is always the range plus
                    // one, so the range's top value can be drawn.
                    number_to_guess = rand.nextInt(101);
                    /**
                     * storing room details to firebase database game room database
                     */
                    mDatabase.child(game_room_key).child("numberToGuess").setValue(number_to_guess);
                    // The range is stored as a string, while the number to guess is stored as an
                    // integer.
                    mDatabase.child(game_room_key).child("gameRange").setValue("100");
                    mDatabase.child(game_room_key).child("isStarted").setValue(false);
                    // updateChildren merges the two fields into the player's node and leaves any
                    // other children of that node in place.
                    mDatabase.child(game_room_key).child("players").child(playerNameFromPref).updateChildren(playerMap);
                    Intent intent = new Intent(HomeActivity.this, PlayersActivity.class);
                    intent.putExtra("roomCode", game_room_key);
                    // Only the creator gets isLeader true; the join flow sends no such extra.
                    intent.putExtra("isLeader", true);
                    // Dismissed before the new activity starts so the sheet is not left showing
                    // over this screen.
                    mBottomSheetDialog.dismiss();
                    startActivity(intent);
                });
                range500.setOnClickListener(view -> {
                    int number_to_guess;
                    // Same steps as the 100 range, with bound 501 giving 0 to 500.
                    number_to_guess = rand.nextInt(501);
                    mDatabase.child(game_room_key).child("numberToGuess").setValue(number_to_guess);
                    mDatabase.child(game_room_key).child("gameRange").setValue("500");
                    mDatabase.child(game_room_key).child("isStarted").setValue(false);
                    mDatabase.child(game_room_key).child("players").child(playerNameFromPref).updateChildren(playerMap);
                    Intent intent = new Intent(HomeActivity.this, PlayersActivity.class);
                    intent.putExtra("roomCode", game_room_key);
                    intent.putExtra("isLeader", true);
                    mBottomSheetDialog.dismiss();
                    startActivity(intent);
                });
                range1000.setOnClickListener(view -> {
                    int number_to_guess;
                    // Bound 1001 gives a secret from 0 to 1000.
                    number_to_guess = rand.nextInt(1001);
                    mDatabase.child(game_room_key).child("numberToGuess").setValue(number_to_guess);
                    mDatabase.child(game_room_key).child("gameRange").setValue("1000");
                    mDatabase.child(game_room_key).child("isStarted").setValue(false);
                    mDatabase.child(game_room_key).child("players").child(playerNameFromPref).updateChildren(playerMap);
                    Intent intent = new Intent(HomeActivity.this, PlayersActivity.class);
                    intent.putExtra("roomCode", game_room_key);
                    intent.putExtra("isLeader", true);
                    mBottomSheetDialog.dismiss();
                    startActivity(intent);
                });
                // Listeners are attached before the sheet is shown; because it is cancelable, back
                // or an outside tap closes it, and nothing is written to the database unless a
                // range is tapped.
                mBottomSheetDialog.setContentView(sheetView);
                mBottomSheetDialog.setCancelable(true);
                mBottomSheetDialog.show();
            }
        });

        /**
         * onClick on Join Room Button
         * to get the room code from the user and join room as player
         */

        joinRoom.setOnClickListener(v -> {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_enter_code, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            // The code is read as typed and is not trimmed, so spaces count toward its length.
            EditText editTextCode = view.findViewById(R.id.editText_code);
            editTextCode.setHint("Enter Game Code");
            editTextCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            builder.setCancelable(false).setPositiveButton("Join Game",
                    (dialog, which) -> {
                        final String roomCode = editTextCode.getText().toString();
                        // Only a code of exactly six characters is looked up; for example, a
                        // five-character "AB12C" shows the prompt and no query runs.
                        if (roomCode.length() == 6) {
                            // Filters the root's children to the one whose key equals the code, so
                            // the snapshot exists only when that room is present; the single-value
                            // listener reads once and then detaches.
                            Query query = mDatabase.orderByKey().equalTo(roomCode);
                            query.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        try {
                                            Player playerObj = new Player();
                                            Map<String, Object> playerMap = playerObj.toMap();
                                            // Adds this player's node, or merges into it, with
                                            // zero attempts and hasWon false; if the same name is
                                            // already in the room, those two fields are reset.
                                            mDatabase.child(roomCode).child("players").child(playerNameFromPref).updateChildren(playerMap);
                                            Intent intent = new Intent(HomeActivity.this, PlayersActivity.class);
                                            intent.putExtra("roomCode", roomCode);
                                            // No isLeader extra is added, so the player enters the
                                            // room as a non-leader.
                                            startActivity(intent);
                                        } catch (Exception exception) {
                                            Toast.makeText(getApplicationContext(), "Invalid Room Code", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Invalid Room Code", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    // Reached when the read is refused or fails; no player is
                                    // added and no activity starts.
                                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(getApplicationContext(), "Enter Game code", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("Cancel",
                    (dialog, which) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        });
    }

    /**
     * To get the name from the shared preference and update the UI accordingly
     */
    public void checkSharedPref() {
        try {
            // An absent name reads as the empty default; the catch below also falls back to empty.
            playerNameFromPref = GameSharedPreferences.getString("player_name", "");
        } catch (Exception exception) {
            playerNameFromPref = "";
        }
        // This check gates both room flows, which write the name as a database key, so an empty
        // name keeps them unreachable.
        if (playerNameFromPref.length() > 0) {
            createRoom.setEnabled(true);
            joinRoom.setEnabled(true);
            gameNote.setVisibility(View.GONE);
            setName.setText(playerNameFromPref);
        } else {
            createRoom.setEnabled(false);
            joinRoom.setEnabled(false);
            gameNote.setVisibility(View.VISIBLE);
            setName.setText("Set Your Name");
        }
    }
}
