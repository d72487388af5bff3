/*
 * One activity holds two layouts, the address list and the edit form, and switches between them
 * with showList and showForm. The shown list lives in the addresses field, which the adapter reads
 * directly, and the form keeps the address being edited in editing. An address is identified by
 * its timeTag: list taps, saves and chooseAddress all pass that tag. chooseAddress rewrites the
 * default flag on the stored list, so every path that ends the screen with a choice goes through
 * it.
 */
package com.dalrator.sdk.tools.customaddress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The delivery addresses kept by ShoppingPeople: tapping one makes it the default, which the next
 * order reads (ShoppingPeople.getAddressInfoFromShared), and closes the screen. A new or edited
 * address is saved and made the default the same way. The variant that reads buyerIDNumber also
 * asks for it.
 */
public class AyAddress extends DalratorActivity {

	public static void showAddressUi(Context context) {
		context.startActivity(new Intent(context, AyAddress.class));
	}

	/**
	 * Holds the stored addresses; the list, form saves and default choice all read and write
	 * through it.
	 */
	ShoppingPeople shoppingPeople;
	List<AddressInfo> addresses = new ArrayList<AddressInfo>();
	AddressInfo editing;
	View listLayout, formLayout;
	TextView title;
	EditText name, phone, detail, idNumber;
	AddressAdapter adapter;
	boolean needIdNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndexer.getResourceId("R.layout.pick_address"));
		shoppingPeople = ShoppingPeople.initShoppingInstance(this);
		// The ID-number field is shown and required only when the engine's SecretKey equals this
		// constant; otherwise saveForm leaves buyerIDNumber untouched.
		needIdNumber = "YOUR_SECRET_KEY_B".equals(SpotLiveEngine.SecretKey);
		title = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.pick_address_title"));
		listLayout = findViewById(ResourceIndexer.getResourceId("R.id.pick_address_list_layout"));
		formLayout = findViewById(ResourceIndexer.getResourceId("R.id.pick_address_form"));
		name = (EditText) findViewById(ResourceIndexer.getResourceId("R.id.pick_address_name"));
		phone = (EditText) findViewById(ResourceIndexer.getResourceId("R.id.pick_address_phone"));
		detail = (EditText) findViewById(ResourceIndexer.getResourceId("R.id.pick_address_detail"));
		idNumber = (EditText) findViewById(ResourceIndexer.getResourceId("R.id.pick_address_idnumber"));
		idNumber.setVisibility(needIdNumber ? View.VISIBLE : View.GONE);

		ListView list = (ListView) findViewById(ResourceIndexer.getResourceId("R.id.pick_address_list"));
		adapter = new AddressAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the addresses field, which is also what the adapter shows, so
				// row and address always match.
				chooseAddress(addresses.get(position).timeTag);
			}
		});
		findViewById(ResourceIndexer.getResourceId("R.id.pick_address_back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(ResourceIndexer.getResourceId("R.id.pick_address_add")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showForm(null);
			}
		});
		findViewById(ResourceIndexer.getResourceId("R.id.pick_address_save")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveForm();
			}
		});
		showList();
	}

	private void showList() {
		// Replaces the list with a fresh read from storage; the adapter reads this field on every
		// call, so notifying afterwards is enough to show the new list.
		addresses = shoppingPeople.getAddressInfosFromSharedP();
		adapter.notifyDataSetChanged();
		title.setText("收货地址");
		listLayout.setVisibility(View.VISIBLE);
		formLayout.setVisibility(View.GONE);
	}

	/**
	 * Opens the form empty for a new address, or filled with the given one to edit it.
	 */
	private void showForm(AddressInfo info) {
		// Null means the form adds a new address; saveForm checks this to choose between updating
		// and adding.
		editing = info;
		name.setText(info != null ? info.username : "");
		phone.setText(info != null ? info.phone : "");
		detail.setText(info != null ? info.address : "");
		// Addresses saved without an ID number have null here, so the field is cleared instead of
		// showing text from an earlier edit.
		idNumber.setText(info != null && info.buyerIDNumber != null ? info.buyerIDNumber : "");
		title.setText(info != null ? "编辑收货地址" : "新增收货地址");
		listLayout.setVisibility(View.GONE);
		formLayout.setVisibility(View.VISIBLE);
	}

	private void saveForm() {
		String nameStr = name.getText().toString().trim();
		String phoneStr = phone.getText().toString().trim();
		String detailStr = detail.getText().toString().trim();
		String idStr = idNumber.getText().toString().trim();
		// Input is trimmed first, so a field holding only spaces counts as empty and blocks the
		// save.
		if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(detailStr)
				|| (needIdNumber && TextUtils.isEmpty(idStr))) {
			Toast.makeText(this, "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
			return;
		}
		// When editing, the object from the list is changed in place and keeps its timeTag, so
		// chooseAddress can still find it.
		AddressInfo info = editing != null ? editing : new AddressInfo();
		info.username = nameStr;
		info.phone = phoneStr;
		info.address = detailStr;
		if (needIdNumber) {
			info.buyerIDNumber = idStr;
		}
		if (editing != null) {
			shoppingPeople.saveExitAddress2SharedP(info);
		} else {
			// A new address gets the current time in milliseconds as its timeTag, which becomes
			// its key for choosing and later edits.
			info.timeTag = String.valueOf(System.currentTimeMillis());
			shoppingPeople.saveOneAddress2SharedP(info);
		}
		// A saved address, new or edited, becomes the default at once and the screen closes.
		chooseAddress(info.timeTag);
	}

	/**
	 * Makes the address with this timeTag the only default one and closes the screen.
	 */
	private void chooseAddress(String timeTag) {
		// Reads the list from storage again rather than using the addresses field, so an address
		// saved a moment ago is included. If no timeTag matches, every flag becomes false and no
		// default is left.
		List<AddressInfo> list = shoppingPeople.getAddressInfosFromSharedP();
		for (AddressInfo info : list) {
			info.defaultAddress = info.timeTag.equals(timeTag);
		}
		shoppingPeople.saveAddressList2SharedP(list);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back from the form returns to the list without saving; only back from the list leaves
		// the screen.
		if (formLayout.getVisibility() == View.VISIBLE) {
			showList();
		} else {
			super.onBackPressed();
		}
	}

	class AddressAdapter extends BaseAdapter {
		Context context;

		AddressAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return addresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below, including the default badge and the edit
			// listener, is set again for each position.
			if (convertView == null) {
				convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.pick_address_item"), null);
			}
			final AddressInfo info = addresses.get(position);
			((TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.pick_address_item_name")))
					.setText(info.username + "  " + info.phone);
			((TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.pick_address_item_detail")))
					.setText(info.address);
			convertView.findViewById(ResourceIndexer.getResourceId("R.id.pick_address_item_default"))
					.setVisibility(info.defaultAddress ? View.VISIBLE : View.GONE);
			// The edit button opens the form on this row's address, captured as final for the
			// listener.
			convertView.findViewById(ResourceIndexer.getResourceId("R.id.pick_address_item_edit"))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showForm(info);
						}
					});
			return convertView;
		}
	}
}
