package com.gardeto.chatgptconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.gardeto.chatgptconnector.stubs.CompletionsServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private CompletionsServer service;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the server take any free port, so tests never clash over a fixed one.
        service = new CompletionsServer(0, "sk-good");
        System.setProperty("chatgpt.api.url", service.url());
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * Sends the message from a chat screen with the key saved and types a draft while it waits;
     * returns its bubbles once the reply or a toast has come, with the draft kept.
     */
    private ViewGroup send(String key, String message) throws InterruptedException {
        // commit() writes synchronously, so the key is already stored when the activity below is
        // set up.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putString("apiKey", key).commit();
        MainActivity chat = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText inputBox = chat.findViewById(R.id.input_box);
        ViewGroup bubbles = chat.findViewById(R.id.message_container);
        // Baseline count, so the wait below stops only on a toast shown by this send.
        int toasts = ShadowToast.shownToastCount();
        inputBox.setText(message);
        inputBox.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The box is cleared and the user's bubble added before any reply arrives.
        assertEquals("", inputBox.getText().toString());
        assertEquals(message, text(bubbles, 0).getText().toString());
        // Typed while the request is in flight; the check after the wait proves reply handling
        // leaves the box alone.
        inputBox.setText("draft");
        // Waits until a second bubble or a new toast appears, or at most 60 seconds; it can then
        // return with only one bubble.
        for (long end = System.currentTimeMillis() + 60_000; bubbles.getChildCount() < 2
                && ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            // Runs main-thread work posted by the network thread, such as Volley's response
            // callbacks, which would otherwise never run under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("draft", inputBox.getText().toString());
        return bubbles;
    }

    /**
     * Each bubble is a container whose first child is the TextView holding the message.
     */
    private static TextView text(ViewGroup bubbles, int index) {
        return (TextView) ((ViewGroup) bubbles.getChildAt(index)).getChildAt(0);
    }

    @Test
    public void aMessageShowsAsTheUsersBubbleAndTheReplyAsAnother() throws Exception {
        ViewGroup bubbles = send("sk-good", "hello big world");
        // The mask keeps the horizontal bits and the relative-direction flag, so END compares
        // equal whatever vertical gravity is set.
        assertEquals(Gravity.END, text(bubbles, 0).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(R.drawable.message_background_client, shadowOf(bubbles.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(2, bubbles.getChildCount());
        assertEquals("world big hello", text(bubbles, 1).getText().toString());
        assertEquals(R.drawable.message_background, shadowOf(bubbles.getChildAt(1).getBackground()).getCreatedFromResId());
        // Each Volley dispatcher still alive gets up to 10 seconds to end before the check fails.
        for (Thread dispatcher : Thread.getAllStackTraces().keySet()) {
            if (dispatcher instanceof NetworkDispatcher || dispatcher instanceof CacheDispatcher) {
                dispatcher.join(10_000);
                assertFalse("request queues stop once answered", dispatcher.isAlive());
            }
        }
    }

    @Test
    public void httpErrorsShowTheirToastsAndNoReply() throws Exception {
        assertEquals(1, send("sk-wrong", "hello").getChildCount());
        assertEquals("Invalid API Key. Please make sure your correct API Key is set", ShadowToast.getTextOfLatestToast());

        System.setProperty("chatgpt.api.url", service.url().replace("completions", "missing"));
        assertEquals(1, send("sk-good", "hello").getChildCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error on calling the API: "));
    }

    @Test
    public void noReplyAtAllShowsErrorIsNull() throws Exception {
        int port;
        // The socket closes when the try block ends, leaving a port with no listener, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("chatgpt.api.url", "http://127.0.0.1:" + port + "/v1/completions");
        assertEquals(1, send("sk-good", "hello").getChildCount());
        assertEquals("error is null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyWithoutChoicesShowsTheRawReply() throws Exception {
        // Answers every request with 200 and a JSON body that has no choices array.
        HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", exchange -> {
            byte[] body = "{\"id\":\"cmpl-1\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        own.start();
        System.setProperty("chatgpt.api.url", "http://127.0.0.1:" + own.getAddress().getPort() + "/");
        ViewGroup bubbles = send("sk-good", "hello");
        // The reply has already come back, so stopping the server here cannot affect the result.
        own.stop(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error parsing reply: "));
        assertEquals("{\"id\":\"cmpl-1\"}", text(bubbles, 1).getText().toString());
    }
}
