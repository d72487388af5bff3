/*
 * Sets up a flyer screen whose two bottom buttons, join and up, act on the same JSON subtitle of
 * the transaction's item. setAndStart first hands the transaction to the base class. It then
 * resolves the item, shows the web view and bottom bar, and wires both buttons. Each click parses
 * the subtitle again. If it has a phone number, a call dialog opens; if it has purchase
 * permissions, the next screen opens with the current transaction and parent ids.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.yixiang.base.BaseFlyerModule;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Flyer_FengongsiModule extends BaseFlyerModule {

    public Flyer_FengongsiModule(Context c) {
        super(c);
    }

    public void setAndStart(AyTransaction t) {
        super.setAndStart(t);
        // The item must be set before the two wiring calls, because each reads the item's subtitle
        // while installing its listener.
        item = MousekeTools.getItemWithTransaction(t);
        showWebView();
        showBtmLayout();
        setJoinClick(item);
        setUpClick(item);
    }

    // setttingJoinClick
    private void setJoinClick(Item item) {
        // The subtitle is captured once, when the listener is installed, so each click parses the
        // value that was current at setup time.
        final String subtitle = item.getSubtitle();
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the subtitle is not JSON, the button silently does nothing.
                if (!MousekeTools.isJsonString(subtitle))
                    return;
                try {
                    JSONObject json = new JSONObject(subtitle);
                    // The phone key is checked first, so a subtitle holding both keys only shows
                    // the call dialog.
                    if (json.has("callingTelephoneNumber")) {
                        String callingTelephoneNumber = json
                                .getString("callingTelephoneNumber");
                        AyDialog.showCallPhoneDialog(context,
                                callingTelephoneNumber);
                    } else if (json.has("buyPermissions")) {
                        // Only the presence of buyPermissions matters here; its value is never
                        // read.
                        MousekeTools.displayNextUi(
                                transaction.getTransactionId(),
                                transaction.getParentId(), 10138, "", null,
                                context);
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, and the click then has no visible effect.
                    e.printStackTrace();
                }
            }
        });
    }

    // setttingUpClick
    private void setUpClick(Item item) {
        // Same decision path as setJoinClick, so the up and join buttons behave the same way for a
        // given subtitle.
        final String subtitle = item.getSubtitle();
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MousekeTools.isJsonString(subtitle))
                    return;
                try {
                    JSONObject json = new JSONObject(subtitle);
                    if (json.has("callingTelephoneNumber")) {
                        String callingTelephoneNumber = json
                                .getString("callingTelephoneNumber");
                        AyDialog.showCallPhoneDialog(context,
                                callingTelephoneNumber);
                    } else if (json.has("buyPermissions")) {
                        MousekeTools
                                .displayNextUi(
                                        transaction.getTransactionId(),
                                        transaction.getParentId(), 10138, "",
                                        null, context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
