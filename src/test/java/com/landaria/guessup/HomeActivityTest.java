/*
 * Tests of the home screen, driven by taps on its views, the dialogs those taps open and the
 * in-memory database. answer and createRoom are also used by PlayersActivityTest: answer fills and
 * confirms an input dialog, and createRoom picks a range and returns the intent of the room screen
 * that was started. Each test launches a fresh screen through AppStartTest and checks shared
 * preferences, toasts, started intents and database snapshots.
 */
package com.landaria.guessup;

import static com.landaria.guessup.AppStartTest.launch;
import static com.landaria.guessup.AppStartTest.launchAs;
import static com.landaria.guessup.AppStartTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /** Taps a home button that opens a dialog, types into the dialog's field and presses its positive button. */
    static void answer(HomeActivity home, int button, int field, String text) {
        home.findViewById(button).performClick();
        // The cast and the field lookup assume that the tap opened an AlertDialog, that it is the
        // newest dialog, and that it holds the given field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets posted work, such as the database callbacks of a
        // join, finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the range sheet and taps one range; returns the room screen's intent. */
    static Intent createRoom(HomeActivity home, int range) {
        home.findViewById(R.id.create_room).performClick();
        // The range sheet is taken as the latest dialog, and the tap on a range starts the room
        // screen.
        ShadowDialog.getLatestDialog().findViewById(range).performClick();
        // Robolectric records the started intent rather than running the activity; this is null if
        // nothing was started.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String savedName() {
        // Same preference file and key that launchAs writes, so null means no name has been saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("GameSharedPref", Context.MODE_PRIVATE)
                .getString("player_name", null);
    }

    @Test
    public void setNameIsSavedAndKept() {
        HomeActivity home = launch();
        answer(home, R.id.set_name, R.id.editText_name, "ANA");
        assertEquals("ANA", savedName());
        assertEquals("ANA", home.setName.getText().toString());
        assertTrue(home.createRoom.isEnabled() && home.joinRoom.isEnabled());
        assertEquals(View.GONE, home.gameNote.getVisibility());
        // A second, separate launch shows the name, so it is read back from preferences and not
        // only held by the first activity.
        assertEquals("ANA", launch().setName.getText().toString());
    }

    @Test
    public void emptyNameOrOneThatCannotBeAKeyIsNotSaved() {
        HomeActivity home = launch();
        answer(home, R.id.set_name, R.id.editText_name, "");
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        // "J.R" holds a dot, one of the characters a database key cannot contain, so it is refused
        // with its own toast.
        answer(home, R.id.set_name, R.id.editText_name, "J.R");
        assertEquals("Name cannot contain . # $ [ ] or /", ShadowToast.getTextOfLatestToast());
        assertNull(savedName());
        // With no accepted name, both room buttons stay disabled.
        assertFalse(home.createRoom.isEnabled() || home.joinRoom.isEnabled());
    }

    @Test
    public void eyeIconTogglesHelp() {
        HomeActivity home = launch();
        home.eyeIcon.performClick();
        assertEquals(View.VISIBLE, home.gameHelp.getVisibility());
        home.eyeIcon.performClick();
        assertEquals(View.GONE, home.gameHelp.getVisibility());
    }

    @Test
    public void createRoomWritesTheRoomAndOpensItAsLeader() {
        Intent room = createRoom(launchAs("ANA"), R.id.range_100_l);
        assertEquals(PlayersActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(room.getBooleanExtra("isLeader", false));
        String code = room.getStringExtra("roomCode");
        // The room is stored at the top level of the database, keyed by its code.
        DataSnapshot stored = read(code);
        assertEquals(Boolean.FALSE, stored.child("isStarted").getValue(Boolean.class));
        DataSnapshot player = stored.child("players").child("ANA");
        assertEquals(Integer.valueOf(0), player.child("totalAttempts").getValue(Integer.class));
        assertEquals(Boolean.FALSE, player.child("hasWon").getValue(Boolean.class));
    }

    @Test
    public void eachRangeStoresItsRangeAndANumberWithinIt() {
        int[] views = {R.id.range_100_l, R.id.range_500_l, R.id.range_1000_l};
        int[] ranges = {100, 500, 1000};
        for (int i = 0; i < views.length; i++) {
            // Each pass launches a new home screen and makes a separate room, then reads back the
            // room named in the started intent.
            DataSnapshot stored = read(createRoom(launchAs("ANA"), views[i]).getStringExtra("roomCode"));
            // gameRange is stored as text and numberToGuess as a number; the check accepts both
            // ends, 0 and the range itself.
            assertEquals(String.valueOf(ranges[i]), stored.child("gameRange").getValue(String.class));
            int number = stored.child("numberToGuess").getValue(Integer.class);
            assertTrue(number >= 0 && number <= ranges[i]);
        }
    }

    @Test
    public void joinRoomAddsThePlayerAndOpensTheRoom() {
        String code = new Utility().generateRoomCode();
        // The room is written directly, as another device would write it, with only gameRange set;
        // this is enough for the code to be accepted.
        FirebaseDatabase.getInstance().getReference(code).child("gameRange").setValue("100");
        HomeActivity home = launchAs("BOB");
        answer(home, R.id.join_room, R.id.editText_code, code);
        Intent room = shadowOf(home).getNextStartedActivity();
        assertEquals(code, room.getStringExtra("roomCode"));
        assertFalse(room.getBooleanExtra("isLeader", false));
        // Joining writes the player under the room's players node with zero attempts.
        assertEquals(Integer.valueOf(0), read(code + "/players/BOB/totalAttempts").getValue(Integer.class));
    }

    @Test
    public void joinRejectsWrongLengthAndUnknownCodes() {
        HomeActivity home = launchAs("BOB");
        // "ABC" has three characters rather than six and gets the length message; "NOROOM" has the
        // right length, but no room is stored under it.
        answer(home, R.id.join_room, R.id.editText_code, "ABC");
        assertEquals("Enter Game code", ShadowToast.getTextOfLatestToast());
        answer(home, R.id.join_room, R.id.editText_code, "NOROOM");
        assertEquals("Invalid Room Code", ShadowToast.getTextOfLatestToast());
        // Neither attempt starts the room screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void roomCodesAreSixLettersOrDigits() {
        for (int i = 0; i < 200; i++) {
            // Two hundred fresh codes, each of which must be exactly six uppercase letters or
            // digits.
            assertTrue(new Utility().generateRoomCode().matches("[A-Z0-9]{6}"));
        }
    }

    @Test
    public void rateOpensTheStorePage() {
        HomeActivity home = launch();
        home.rateIcon.performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.landaria.guessup", rate.getDataString());
    }

    @Test
    public void shareOffersTheAppAsText() {
        HomeActivity home = launch();
        home.shareIcon.performClick();
        // Sharing wraps an ACTION_SEND intent in a chooser, and the test unwraps it from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        HomeActivity home = launch();
        home.moreIcon.performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Only the prefix is checked, so the developer id itself is not pinned down.
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }
}
