package com.gardeto.chatgptconnector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gardeto.chatgptconnector.chatGPTAPI.ChatGPTAPI;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Chat screen that sends typed messages and shows each reply as a bubble. It acts as the
 * ResponseCallback for requests.
 */
public class MainActivity extends AppCompatActivity implements ResponseCallback {
    private MenuHandler menuHandler;
    private EditText inputBox;
    private LinearLayout messageContainer;
    private ScrollView scrollView;
    private ChatGPTAPI chatGPT;

    private AdView mAdView;

    /**
     * This is a compile-time constant; while it is false, initializeAds never runs and no ad is
     * requested.
     */
    private static final boolean SHOW_ADS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views inflate with it.
        setTheme(R.style.Theme_ChatGPTConnector);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.menuHandler = new MenuHandler(this);
        // finish() does not end onCreate, so the input setup below still runs when no key is
        // stored.
        startSetAPIKeyActivityIfNoKeySet();
        initializeInput();
        if(SHOW_ADS)
            initializeAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        menuHandler.handleMenuClick(item);
        return super.onOptionsItemSelected(item);
    }

    private void initializeInput(){
        // Get a reference to the input box
        inputBox = findViewById(R.id.input_box);

        // Get a reference to the message container
        messageContainer = findViewById(R.id.message_container);

        // Get a reference to the scroll view
        scrollView = findViewById(R.id.scroll_view);

        // Request focus for the input box and scroll to the bottom of the scroll view
        inputBox.requestFocus();
        // Posted so the scroll runs after layout, once the container has its final height.
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));

        // Set an OnEditorActionListener on the input box
        inputBox.setOnEditorActionListener((v, actionId, event) -> {
            // If the send or go action is triggered
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO) {
                // Get the text from the input box
                String message = inputBox.getText().toString();

                // A fresh ChatGPTAPI is built for every send and replaces the previous reference.
                // An empty message is sent like any other.
                chatGPT = new ChatGPTAPI(message, getApplicationContext(), this);
                chatGPT.getResult();

                // Create a new LinearLayout for the message
                LinearLayout newMessageLayout = new LinearLayout(getApplicationContext());
                newMessageLayout.setOrientation(LinearLayout.VERTICAL);
                newMessageLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.message_background_client));
                float scale = getResources().getDisplayMetrics().density;
                // Pixels scale with density: 40dp at density 2.0 gives 80px. The vertical 20 is
                // raw pixels and is not scaled.
                int horizontalPadding = (int) (40 * scale); // 40dp padding
                newMessageLayout.setPaddingRelative(horizontalPadding, 20, horizontalPadding, 20);

                // Create a new TextView for the message
                TextView newMessageTextView = new TextView(getApplicationContext());
                newMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); // Set the text size to 20sp
                // User bubbles align to the trailing edge, while replies keep the default start
                // alignment.
                newMessageTextView.setGravity(Gravity.END); // Set the text gravity to end
                newMessageTextView.setText(message);
                newMessageTextView.setTextColor(Color.WHITE); // Set the text color to white

                // Add the message TextView to the message LinearLayout
                newMessageLayout.addView(newMessageTextView);

                // Add the message LinearLayout to the message container
                messageContainer.addView(newMessageLayout);

                //run just before the next frame, scroll to the bottom of the scroll view
                scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));

                // Clear the input box
                inputBox.getText().clear();

                // Returning true consumes the send or go action; other actions fall through to
                // default handling.
                return true;
            }
            return false;
        });

        // Set an OnFocusChangeListener on the input box
        inputBox.setOnFocusChangeListener((v, hasFocus) -> {
            // When the input box's focus changes, scroll to the bottom of the scroll view
            scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
        });

        // Set an OnClickListener on the input box
        inputBox.setOnClickListener(v -> {
            // When the input box is clicked, scroll to the bottom of the scroll view
            scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
        });

    }

    /**
     * Adds the reply as a bubble at the bottom and scrolls to it. It touches views, so it must run
     * on the UI thread.
     */
    @Override
    public void onResponseReceived(String response){
        // Create a new LinearLayout for the message
        LinearLayout newMessageLayout = new LinearLayout(getApplicationContext());
        newMessageLayout.setOrientation(LinearLayout.VERTICAL);
        newMessageLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.message_background));
        float scale = getResources().getDisplayMetrics().density;
        // 90dp at density 3.0 gives 270px per side; the vertical 20 stays in raw pixels.
        int horizontalPadding = (int) (90 * scale); // 90dp padding
        newMessageLayout.setPaddingRelative(horizontalPadding, 20, horizontalPadding, 20);

        // Create a new TextView for the message
        TextView newMessageTextView = new TextView(getApplicationContext());
        newMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); // Set the text size to 20sp
        newMessageTextView.setText(response);
        newMessageTextView.setTextColor(Color.WHITE); // Set the text color to white

        // Add the message TextView to the message LinearLayout
        newMessageLayout.addView(newMessageTextView);

        // Add the message LinearLayout to the message container
        messageContainer.addView(newMessageLayout);

        //run just before the next frame, scroll to the bottom of the scroll view
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
    }

    /**
     * Only a missing key sends the user to SetAPIKeyActivity; a stored empty string counts as set.
     */
    private void startSetAPIKeyActivityIfNoKeySet(){
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String apiKey = sharedPreferences.getString("apiKey", null);
        if (apiKey == null) {
            // Start the SetAPIKeyActivity here
            Intent i = new Intent(MainActivity.this, SetAPIKeyActivity.class);
            startActivity(i);
            // Removes this screen from the back stack; SetAPIKeyActivity starts a new MainActivity
            // once a key is saved.
            finish(); // Finish MainActivity
        }
    }

    /**
     * Expects activity_main to contain the adView view.
     */
    private void initializeAds(){
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
