/*
 * Tests of the room screen. Each builds PlayersActivity from the intent the home screen started,
 * so its extras match real use. leaderRoom creates a fresh room as ANA; joinedRoom writes a room
 * holding BOB, as another device would, and joins it as ANA; started has the leader press start.
 * Other players' moves are simulated by writing straight to the shared in-memory database and then
 * idling the main Looper, where its listeners are called. Assertions read the screen's views and
 * fields and the stored player nodes.
 */
package com.landaria.guessup;

import static com.landaria.guessup.AppStartTest.launchAs;
import static com.landaria.guessup.AppStartTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayersActivityTest {
    /** Creates a 0 - 100 room from the home screen as ANA and opens the room screen that it starts. */
    private static ActivityController<PlayersActivity> leaderRoom() {
        Intent intent = HomeActivityTest.createRoom(launchAs("ANA"), R.id.range_100_l);
        ActivityController<PlayersActivity> room = Robolectric.buildActivity(PlayersActivity.class, intent).setup();
        // setup brings the screen to resumed; idling then delivers the room's first database
        // snapshots before any assertion.
        idle();
        return room;
    }

    /** Another device makes a room with BOB in it; this device joins it as ANA. */
    private static ActivityController<PlayersActivity> joinedRoom() {
        String code = new Utility().generateRoomCode();
        DatabaseReference room = FirebaseDatabase.getInstance().getReference(code);
        // The written room has a known number, 42, a 0 - 100 range and is not yet started; BOB's
        // node comes from a default Player's map.
        room.child("numberToGuess").setValue(42);
        room.child("gameRange").setValue("100");
        room.child("isStarted").setValue(false);
        room.child("players").child("BOB").updateChildren(new Player().toMap());
        HomeActivity home = launchAs("ANA");
        HomeActivityTest.answer(home, R.id.join_room, R.id.editText_code, code);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<PlayersActivity> screen = Robolectric.buildActivity(PlayersActivity.class, intent).setup();
        idle();
        return screen;
    }

    private static PlayersActivity started() {
        PlayersActivity room = leaderRoom().get();
        // Before the game starts, gameRes is the leader's start button.
        room.gameRes.performClick();
        idle();
        return room;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DatabaseReference player(PlayersActivity room, String name) {
        // Players are stored at the room code, then players, then the player's name.
        return FirebaseDatabase.getInstance().getReference(room.roomCode).child("players").child(name);
    }

    private static Integer attempts(PlayersActivity room) {
        return read(room.roomCode + "/players/ANA/totalAttempts").getValue(Integer.class);
    }

    private static void guess(PlayersActivity room, int number) {
        room.guessInput.setText(String.valueOf(number));
        room.guessButton.performClick();
        idle();
    }

    private static String row(PlayersActivity room, int position) {
        // Asks the adapter for a new row view and joins its rank, name and attempt text with
        // spaces, for example "1 ANA 0".
        View row = room.playerListView.getAdapter().getView(position, null, room.playerListView);
        return ((Button) row.findViewById(R.id.player_rank)).getText() + " "
                + ((Button) row.findViewById(R.id.player_name)).getText() + " "
                + ((Button) row.findViewById(R.id.player_attempt)).getText();
    }

    @Test
    public void roomScreenShowsTheRoom() {
        PlayersActivity leader = leaderRoom().get();
        assertEquals("Code: " + leader.roomCode, leader.roomCodeTextView.getText().toString());
        assertEquals("Game Range 0 - 100", leader.gameInfo_2.getText().toString());
        assertEquals("Not Started", leader.gameStatus.getText().toString());
        assertEquals("Start the Game", leader.gameRes.getText().toString());
        assertTrue(leader.gameRes.isEnabled());
        // Before the start, guessing is off on this screen.
        assertFalse(leader.guessButton.isEnabled() || leader.guessInput.isEnabled());

        PlayersActivity joined = joinedRoom().get();
        assertFalse(joined.gameRes.isEnabled());
        // A player who joined gets no start control and a waiting message.
        assertEquals("Waiting for leader to start the game", joined.correctNumberTextView.getText().toString());
    }

    @Test
    public void leaderStartsTheGameForEveryPlayer() {
        PlayersActivity leader = started();
        assertEquals(Boolean.TRUE, read(leader.roomCode + "/isStarted").getValue(Boolean.class));
        assertEquals("Game Started", leader.gameRes.getText().toString());
        assertEquals("Started", leader.gameStatus.getText().toString());
        assertTrue(leader.guessButton.isEnabled() && leader.guessInput.isEnabled());

        PlayersActivity joined = joinedRoom().get();
        // The leader on another device is simulated by writing isStarted directly; this screen
        // reacts after the Looper is idled.
        FirebaseDatabase.getInstance().getReference(joined.roomCode).child("isStarted").setValue(true);
        idle();
        assertEquals("Game Started", joined.gameRes.getText().toString());
        assertTrue(joined.guessButton.isEnabled());
    }

    @Test
    public void guessesGiveHintsCountAttemptsAndWin() {
        PlayersActivity room = started();
        int number = room.numberToGuess;
        // A click with empty input leaves the result text unchanged and, as the count of 1 after
        // the next guess shows, adds no attempt.
        room.guessButton.performClick();
        assertEquals("Game Started", room.gameRes.getText().toString());
        // One above the number gives the LESS THAN hint and one attempt; one below then gives
        // GREATER THAN and two.
        guess(room, number + 1);
        assertEquals("Number is LESS THAN " + (number + 1), room.gameRes.getText().toString());
        assertEquals(Integer.valueOf(1), attempts(room));
        guess(room, number - 1);
        assertEquals("Number is GREATER THAN " + (number - 1), room.gameRes.getText().toString());
        assertEquals(Integer.valueOf(2), attempts(room));
        room.guessInput.setText(String.valueOf(number));
        room.guessButton.performClick();
        // "You Won" is already set during the click, before idling; the stored update arrives only
        // after the idle.
        assertEquals("You Won", room.gameRes.getText().toString());
        idle();
        // A win stores the count negated: two misses plus the winning guess make 3 attempts,
        // stored as -3.
        assertEquals(Integer.valueOf(-3), attempts(room));
        assertEquals(Boolean.TRUE, read(room.roomCode + "/players/ANA/hasWon").getValue(Boolean.class));
    }

    @Test
    public void playerListIsRankedAndFollowsOtherPlayers() {
        PlayersActivity room = started();
        // BOB with 2 attempts ranks below ANA with 0, so non-negative counts rank in ascending
        // order.
        player(room, "BOB").updateChildren(new Player(2).toMap());
        idle();
        assertEquals("1 ANA 0", row(room, 0));
        assertEquals("2 BOB 2", row(room, 1));
        // A negative total marks a win. It shows as its absolute value, 4, and ranks above ANA's
        // 0.
        player(room, "BOB").child("totalAttempts").setValue(-4);
        idle();
        assertEquals("1 BOB 4", row(room, 0));
        assertEquals("2 ANA 0", row(room, 1));
    }

    @Test
    public void anotherPlayersWinEndsTheGameOnThisScreen() {
        PlayersActivity room = started();
        // A stored win by BOB ends the game here: guessing is disabled, the winner is named, the
        // number is revealed, the bar turns to the win colour and the device vibrates.
        player(room, "BOB").updateChildren(new Player("BOB", -5, 0, true).toMap());
        idle();
        assertFalse(room.guessButton.isEnabled() || room.guessInput.isEnabled());
        assertEquals("Game Ended", room.guessButton.getText().toString());
        assertEquals("BOB is Winner", room.gameRes.getText().toString());
        assertEquals("Number was " + room.numberToGuess, room.correctNumberTextView.getText().toString());
        assertEquals("Ended", room.gameStatus.getText().toString());
        assertEquals(ContextCompat.getColor(room, R.color.gameBarWin), ((ColorDrawable) room.gameBar.getBackground()).getColor());
        assertTrue(shadowOf((Vibrator) room.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void idleTimeCountsAttemptsUpToThirty() {
        PlayersActivity room = started();
        // Each 5 seconds without a guess counts one attempt, so after 5 seconds the stored count
        // is 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Integer.valueOf(1), attempts(room));
        // A further 29 periods of 5 seconds make 30 attempts in all, which reaches the limit and
        // ends the game for this player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5 * 29));
        assertEquals("Maximum attempts reached", room.gameRes.getText().toString());
        assertEquals("Game Over", room.correctNumberTextView.getText().toString());
        assertFalse(room.guessButton.isEnabled() || room.guessInput.isEnabled());
    }

    @Test
    public void tapOnCodeCopiesIt() {
        PlayersActivity room = leaderRoom().get();
        room.roomCodeTextView.performClick();
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(room.roomCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Room code copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareIconSharesTheCode() {
        PlayersActivity room = leaderRoom().get();
        room.shareIcon.performClick();
        Intent chooser = shadowOf(room).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(room.roomCode));
    }

    @Test
    public void leavingRemovesThePlayer() {
        ActivityController<PlayersActivity> screen = joinedRoom();
        PlayersActivity joined = screen.get();
        // After the back press, the controller is driven through pause, stop and destroy, because
        // Robolectric does not move the lifecycle on its own.
        joined.onBackPressed();
        screen.pause().stop().destroy();
        idle();
        // Only the leaving player's node is removed; BOB stays in the room.
        assertFalse(read(joined.roomCode + "/players/ANA").exists());
        assertTrue(read(joined.roomCode + "/players/BOB").exists());
        // Starting the game later and waiting one idle period checks that no timer from the
        // destroyed screen writes ANA back.
        FirebaseDatabase.getInstance().getReference(joined.roomCode).child("isStarted").setValue(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(read(joined.roomCode + "/players/ANA").exists());

        ActivityController<PlayersActivity> leader = leaderRoom();
        // When the leader leaves, the whole players node is removed.
        leader.get().finish();
        leader.destroy();
        assertFalse(read(leader.get().roomCode + "/players").exists());
    }

    @Test
    public void turningTheScreenKeepsThePlayerInTheGame() {
        ActivityController<PlayersActivity> screen = leaderRoom();
        screen.get().gameRes.performClick();
        idle();
        // recreate destroys the activity and builds a new one; an attempt counted 5 seconds later
        // shows that ANA is still in the room and the idle count still runs.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Integer.valueOf(1), attempts(screen.get()));
    }

    @Test
    public void bannerAdIsShown() {
        View ad = leaderRoom().get().findViewById(R.id.adView);
        // Checks only that the banner view has the ad class and is shown; no ad content is loaded
        // or checked.
        assertTrue(ad instanceof AdView && ad.isShown());
    }
}
