/*
 * Builds the SMS screen under the base module's layout and fills the text once from the item in
 * the transaction. The fields are read only when send is tapped, so the user's edits to the number
 * and the text are what goes out.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

/**
 * Send by SMS (type 10021, opened by AySMS): a form with the phone number and the text (title and
 * page of the item), handed to the messaging app.
 */
public class AySMSModule extends SpotliveModule {

	public AySMSModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction t) {
		syncDate(false);
		super.setAndStart(t);
		setTitle(MousekeTools.getTextFromResId(context, "ayshare_sms_name"));

		View layout = View.inflate(context, ResourceIndexer.getResourceId("R.layout.share_sms"), null);
		// currentLayout and params come from SpotliveModule, which lays out the module's screen.
		currentLayout.addView(layout, params);
		final EditText to = (EditText) layout.findViewById(ResourceIndexer.getResourceId("R.id.share_sms_to"));
		final EditText content = (EditText) layout.findViewById(ResourceIndexer.getResourceId("R.id.share_sms_content"));
		// The text is the same as the email share: the item's title, or else the app name, then
		// two spaces, then the item's page, or else the app page.
		content.setText(AyEmailModule.getShareText(context, MousekeTools.getItemWithTransaction(t)));
		layout.findViewById(ResourceIndexer.getResourceId("R.id.share_sms_send")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SENDTO with an smsto: URI offers only messaging apps; spaces around the number
				// are trimmed.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to.getText().toString().trim()));
				// sms_body is the extra that messaging apps read for the prefilled text.
				intent.putExtra("sms_body", content.getText().toString());
				// A device with no messaging app gets a toast instead of a crash, because send
				// catches ActivityNotFoundException.
				AyEmailModule.send(context, intent);
			}
		});
	}
}
