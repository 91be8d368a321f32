/*
 * Checks moves between the key screen and the chat screen using the app's "MyPrefs" preferences.
 * With no stored key, the chat screen opens the key screen and finishes. Submitting saves the
 * trimmed key and opens the chat, and the "Set API key" menu item reopens the key screen showing
 * the stored key. Each started activity is read back from the shadow application's queue of
 * started intents.
 */
package com.gardeto.chatgptconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

    /**
     * Takes the next intent from the queue of started activities; it throws if none was started.
     */
    private String nextStartedScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartOpensTheKeyScreenAndClosesTheChat() {
        // No key is stored yet, since Robolectric gives each test a fresh application.
        MainActivity chat = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SetAPIKeyActivity.class.getName(), nextStartedScreen());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void submitSavesTheTrimmedKeyAndOpensTheChat() {
        SetAPIKeyActivity keyScreen = Robolectric.buildActivity(SetAPIKeyActivity.class).setup().get();
        ((EditText) keyScreen.findViewById(R.id.editTextApiKey)).setText("  sk-typed  ");
        keyScreen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("sk-typed", prefs.getString("apiKey", null));
        assertEquals(MainActivity.class.getName(), nextStartedScreen());
        assertTrue(keyScreen.isFinishing());
    }

    @Test
    public void menuOpensTheKeyScreenShowingTheSavedKey() {
        prefs.edit().putString("apiKey", "sk-saved").commit();
        MainActivity chat = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null here means the chat screen started nothing, because a key was already stored.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(chat.isFinishing());

        // The options menu is built by hand and filled through onCreateOptionsMenu, which the test
        // then calls directly.
        Menu menu = new RoboMenu(chat);
        chat.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_set_api_key);
        assertEquals("Set API key", item.getTitle().toString());
        chat.onOptionsItemSelected(item);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SetAPIKeyActivity.class.getName(), next.getComponent().getClassName());
        // Built from the exact intent the chat started, so the key screen sees whatever that
        // intent carries.
        SetAPIKeyActivity keyScreen = Robolectric.buildActivity(SetAPIKeyActivity.class, next).setup().get();
        assertEquals("sk-saved", ((EditText) keyScreen.findViewById(R.id.editTextApiKey)).getText().toString());
    }
}
