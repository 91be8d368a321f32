// Stand-in for the phone (see README): under Robolectric, the app's host here, it starts the
// completions stand-in with the keys in -Dkeys (comma-separated), points the app's
// chatgpt.api.url setting at it and launches the app as the launcher would, following each
// activity that the app starts. Each line of standard input goes into the screen in front: the
// key box and Submit, a title of the chat screen's options menu, or the input box and Send. After
// each line it prints the screen in front, its texts and any new toast.
package com.gardeto.chatgptconnector.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardeto.chatgptconnector.R;
import com.gardeto.chatgptconnector.SetAPIKeyActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

public class Phone {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        private Application app;
        private int toastsShown;

        @Test
        public void use() throws Exception {
            CompletionsServer service = new CompletionsServer(0, System.getProperty("keys", "").split(","));
            System.setProperty("chatgpt.api.url", service.url());
            app = RuntimeEnvironment.getApplication();
            app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            follow();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                Activity front = front();
                if (front instanceof SetAPIKeyActivity) {
                    ((EditText) front.findViewById(R.id.editTextApiKey)).setText(line);
                    front.findViewById(R.id.buttonSubmit).performClick();
                } else if (!selectMenuItem(front, line)) {
                    ViewGroup bubbles = front.findViewById(R.id.message_container);
                    int before = bubbles.getChildCount();
                    EditText inputBox = front.findViewById(R.id.input_box);
                    inputBox.setText(line);
                    inputBox.onEditorAction(EditorInfo.IME_ACTION_SEND);
                    // Settled once the reply's bubble or a toast has come, or after a minute.
                    for (long end = System.currentTimeMillis() + 60_000; bubbles.getChildCount() <= before + 1
                            && shadowOf(app).getShownToasts().size() == toastsShown && System.currentTimeMillis() < end; ) {
                        Thread.sleep(20);
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                }
                follow();
            }
            service.stop();
        }

        private Activity front() {
            return screens.get(screens.size() - 1).get();
        }

        /** Opens each activity that was started, drops those that finished, and prints the front. */
        private void follow() throws ClassNotFoundException {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(type, next).setup());
            }
            screens.removeIf(screen -> screen.get().isFinishing());
            Activity front = front();
            System.out.println("== " + front.getClass().getSimpleName());
            if (front instanceof SetAPIKeyActivity) {
                System.out.println("key box: " + ((EditText) front.findViewById(R.id.editTextApiKey)).getText());
            } else {
                ViewGroup bubbles = front.findViewById(R.id.message_container);
                for (int i = 0; i < bubbles.getChildCount(); i++) {
                    TextView text = (TextView) ((ViewGroup) bubbles.getChildAt(i)).getChildAt(0);
                    boolean mine = (text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END;
                    System.out.println((mine ? "you: " : "reply: ") + text.getText());
                }
            }
            List<Toast> toasts = shadowOf(app).getShownToasts();
            for (Toast toast : toasts.subList(toastsShown, toasts.size())) {
                System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
            }
            toastsShown = toasts.size();
        }

        private static boolean selectMenuItem(Activity front, String title) {
            Menu menu = new RoboMenu(front);
            front.onCreateOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getTitle().toString().equals(title)) {
                    front.onOptionsItemSelected(menu.getItem(i));
                    return true;
                }
            }
            return false;
        }
    }
}
