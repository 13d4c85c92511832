/*
 * Shared Robolectric helpers for the app's tests and a check that the app starts. launch resolves
 * the manifest's launcher intent and builds the activity from it, launchAs first stores a player
 * name, and read takes a one-off database snapshot.
 */
package com.landaria.guessup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its host does: the launcher entry of the manifest, resolved by the package manager. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    static HomeActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.landaria.guessup");
        // setup runs create, start, post-create, resume and visible, so the activity is already on
        // screen when it is returned; the cast fails if the launcher entry names another activity.
        return (HomeActivity) Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    static HomeActivity launchAs(String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("GameSharedPref", Context.MODE_PRIVATE)
                .edit().putString("player_name", name).commit();
        return launch();
    }

    /** Reads a node of the database as another device would, once the pending events have run. */
    static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand its snapshot back; it stays null if
        // onDataChange never runs.
        DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Callbacks are posted to the main Looper, so idling it runs onDataChange before read[0]
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return read[0];
    }

    @Test
    public void launcherStartsTheHomeScreen() {
        HomeActivity home = launch();
        assertTrue(home.getWindow().getDecorView().isShown());
        assertEquals("Set Your Name", ((Button) home.findViewById(R.id.set_name)).getText().toString());
    }
}
