/*
 * Routes options-menu selections: the set-API-key item starts SetAPIKeyActivity through the stored
 * context, and other items are ignored.
 */
package com.gardeto.chatgptconnector;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

public class MenuHandler {
    private Context context;

    public MenuHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns true for every item, whether or not it matched.
     */
    public boolean handleMenuClick(MenuItem item) {
        if (item.getItemId() == R.id.action_set_api_key) {
            Intent i = new Intent(context, SetAPIKeyActivity.class);
            context.startActivity(i);
        }
        return true;
    }
}
