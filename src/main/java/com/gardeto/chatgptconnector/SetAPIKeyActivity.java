package com.gardeto.chatgptconnector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class SetAPIKeyActivity extends AppCompatActivity {
    private EditText apiKeyEditText;
    private Button submitButton;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_apikey);

        // Initialize SharedPreferences
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Initialize views
        apiKeyEditText = findViewById(R.id.editTextApiKey);
        submitButton = findViewById(R.id.buttonSubmit);

        // If an API key already exists, prefill it
        String savedApiKey = sharedPreferences.getString("apiKey", null);
        if (savedApiKey != null) {
            apiKeyEditText.setText(savedApiKey);
        }

        // Handle submit button click
        submitButton.setOnClickListener(v -> {
            // The input is trimmed, and an empty result is still saved and counts as a key in
            // MainActivity.
            String enteredApiKey = apiKeyEditText.getText().toString().trim();

            // Save the entered API key to SharedPreferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("apiKey", enteredApiKey);
            // apply() writes to disk asynchronously but updates the in-memory prefs at once, so
            // the next screen sees the key.
            editor.apply();

            // Start MainActivity
            Intent intent = new Intent(this, MainActivity.class);
            // When opened from the menu, the earlier MainActivity stays below, so this starts
            // another instance on top.
            startActivity(intent);

            // Finish SetAPIKeyActivity to prevent going back to it via back button
            finish();
        });
    }

}
