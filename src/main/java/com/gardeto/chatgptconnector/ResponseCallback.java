/*
 * Single-method callback that delivers a text response; MainActivity implements it.
 */
package com.gardeto.chatgptconnector;

public interface ResponseCallback {
    void onResponseReceived(String text);
}
