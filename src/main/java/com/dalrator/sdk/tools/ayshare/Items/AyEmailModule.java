package com.dalrator.sdk.tools.ayshare.Items;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

/**
 * Send by email (type 10020, opened by AyEmail): a form with the address, the subject (the item's
 * title) and the text (title and page of the item), handed to the mail app.
 */
public class AyEmailModule extends SpotliveModule {

	public AyEmailModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction t) {
		syncDate(false);
		super.setAndStart(t);
		setTitle(MousekeTools.getTextFromResId(context, "ayshare_email_name"));

		View layout = View.inflate(context, ResourceIndexer.getResourceId("R.layout.share_email"), null);
		currentLayout.addView(layout, params);
		final EditText to = (EditText) layout.findViewById(ResourceIndexer.getResourceId("R.id.share_email_to"));
		final EditText subject = (EditText) layout.findViewById(ResourceIndexer.getResourceId("R.id.share_email_subject"));
		final EditText content = (EditText) layout.findViewById(ResourceIndexer.getResourceId("R.id.share_email_content"));
		Item item = MousekeTools.getItemWithTransaction(t);
		subject.setText(getShareTitle(context, item));
		content.setText(getShareText(context, item));
		layout.findViewById(ResourceIndexer.getResourceId("R.id.share_email_send")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to.getText().toString().trim()));
				intent.putExtra(Intent.EXTRA_SUBJECT, subject.getText().toString());
				intent.putExtra(Intent.EXTRA_TEXT, content.getText().toString());
				send(context, intent);
			}
		});
	}

	/** The item's title, else the app name. */
	static String getShareTitle(Context context, Item item) {
		String title = item == null ? null : item.getTitle();
		return TextUtils.isEmpty(title) ? MousekeTools.getTextFromResId(context, "sanjinxing_app_name") : title;
	}

	/** Title and page of the item (the app page without item), as the other share entries build them. */
	static String getShareText(Context context, Item item) {
		String url = item == null ? null : item.getDesc_url();
		if (TextUtils.isEmpty(url)) {
			url = DalratorShare.getDefaultShareUrl(null);
		} else {
			url = AppConfig.host.replace("https://mob", "http://my") + url;
		}
		return getShareTitle(context, item) + "  " + url;
	}

	static void send(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MousekeTools.showToast(MousekeTools.getTextFromResId(context, "share_no_app"), context);
		}
	}
}
