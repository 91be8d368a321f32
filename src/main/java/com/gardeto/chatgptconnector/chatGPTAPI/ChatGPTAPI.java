/*
 * Sends one text-completion request over HTTP with Volley and hands the trimmed reply text to a
 * ResponseCallback. The constructor stores the prompt, context and callback and loads the API key
 * from the "MyPrefs" shared preferences. getResult then builds the JSON body, adds the auth
 * headers and a retry policy, and queues the request. The reply arrives later on the callback,
 * while getResult returns at once with a placeholder.
 */
package com.gardeto.chatgptconnector.chatGPTAPI;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gardeto.chatgptconnector.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGPTAPI {
    private String answer = "";

    private String apiKey = "YOUR_API_KEY";
    int maxTokens = 2000;
    private String model = "text-davinci-003";
    private String prompt;
    Context context;
    private ResponseCallback callback;
    private SharedPreferences prefs;

    public ChatGPTAPI(String prompt, Context context, ResponseCallback callback) {
        this.prompt = prompt;
        this.context = context;
        this.callback = callback;

        prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // getString returns null when no "apiKey" entry is stored, and that null replaces the
        // field's default value.
        apiKey = prefs.getString("apiKey", null);
    }

    // The actual reply is delivered asynchronously through the callback.
    public String getResult() {
        RequestQueue queue = Volley.newRequestQueue(context);
        // This local shadows the field and is what the method returns; the listeners below cannot
        // assign it.
        String answer = "just hasnt changed yet lol";
        // A "chatgpt.api.url" system property, if set, replaces the default endpoint.
        String url = System.getProperty("chatgpt.api.url", "https://api.openai.com/v1/completions");

        JSONObject postData = new JSONObject();
        try {
            postData.put("prompt", prompt);
            postData.put("max_tokens", maxTokens);
            postData.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postData, response -> {
            // The queue is created anew on each call, so stopping it after its single reply ends
            // that queue's dispatch threads.
            queue.stop();
            try {
                System.out.println("\n\n\n\n\n\n" + response + "\n\n\n\n\n\n\n");
                // Reads the "text" of the first "choices" entry; a missing key or an empty array
                // throws JSONException, and the raw JSON is then sent to the callback instead.
                String text = (String) ((JSONObject) response.getJSONArray("choices").get(0)).get("text");
                text = text.trim();
                callback.onResponseReceived(text);
                System.out.println("\n\n" + text + "\n\n\n");
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "Error parsing reply: " + e, Toast.LENGTH_LONG).show();
                callback.onResponseReceived(response.toString());
            }
        }, error -> {
            queue.stop();
            Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
            // With no networkResponse there was no HTTP reply to inspect. No error branch calls
            // the callback.
            if (error.networkResponse == null) {
                Toast.makeText(context, "error is null", Toast.LENGTH_LONG).show();
                return;
            } else if (error.networkResponse.statusCode == 401) {
                System.out.println("Invalid API Key. Please make sure your correct API Key is set");
                Toast.makeText(context, "Invalid API Key. Please make sure your correct API Key is set", Toast.LENGTH_LONG).show();
            } else {
                System.out.println("Error on calling the API: " + error.toString());
                Toast.makeText(context, "Error on calling the API: " + error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + apiKey);
                headers.put("Content-Type", "application/json");
                headers.put("User-Agent", "MyAppName/1.0"); // Set a custom User-Agent
                return headers;
            }
        };

        int socketTimeout = 15000; // 15 seconds
        int maxRetries = 1;
        float backoffMultiplier = 1f;
        // Volley grows the timeout by timeout × multiplier on each retry, so the first try waits
        // 15 s and the single retry waits 30 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, maxRetries, backoffMultiplier);
        request.setRetryPolicy(policy);

        queue.add(request);
        return answer;
    }
}
