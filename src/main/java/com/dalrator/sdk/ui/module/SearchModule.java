/*
 * Builds a keyword box, a search button and a result list in the base module's content. A search
 * queries the local item table by title and keeps only the items whose type and layout map to a
 * module. A tapped row stores its item in the static selectItem and opens that item's screen.
 * Syncing is turned off before the base starts, so nothing loads until the button is pressed. The
 * adapter and the click listener share the one results list.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the items kept on the phone by title and opens the one tapped. The item opened is kept
 * in selectItem, so a screen that does not find it in the tree under its parent still has it.
 */
public class SearchModule extends SpotliveModule {

	/** The item last opened from the results; the screen it opens clears it after use. */
	public static Item selectItem;

	private EditText keyword;
	private final List<Item> results = new ArrayList<Item>();
	private ArrayAdapter<Item> adapter;

	public SearchModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// This must come before super.setAndStart; otherwise the base would sync the item's level
		// from the backend as it starts.
		syncDate(false);
		super.setAndStart(transaction);
		// With an item, the title the base set in setAndStart stays.
		if (item == null)
			setTitle("搜索");
		LinearLayout bar = new LinearLayout(context);
		keyword = new EditText(context);
		keyword.setSingleLine();
		keyword.setHint("请输入关键字");
		// Zero width with weight 1 gives the box all the width the button leaves.
		bar.addView(keyword, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		AyButton search = new AyButton(context);
		search.setText("搜索");
		search.setSpecialBtn(context, ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor,
				ThemeColors.buttonTextColor);
		bar.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		currentLayout.addView(bar, params);

		ListView list = new ListView(context);
		// The adapter is backed by results itself, so clearing or adding to results and then
		// calling notifyDataSetChanged refreshes the rows. getView sets the title because the
		// default row would show the item's toString().
		adapter = new ArrayAdapter<Item>(context, android.R.layout.simple_list_item_1, results) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(getItem(position).getTitle());
				row.setTextColor(ThemeColors.textColor);
				return row;
			}
		};
		list.setAdapter(adapter);
		// Zero height with weight 1 lets the list fill the space under the bar.
		currentLayout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header views, so the row position indexes results directly.
				selectItem = results.get(position);
				selectItem.displayNextModule(context);
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MousekeTools.hideSoftInputWindow(context);
				// Trimming makes a spaces-only entry empty, which clears the list without a query.
				search(keyword.getText().toString().trim());
			}
		});
	}

	/**
	 * Items whose title holds the words, those that open a screen only.
	 */
	private void search(String words) {
		// The list is cleared first, so an empty keyword empties it and shows the no-data panel.
		results.clear();
		if (words.length() > 0) {
			// like("%" + words + "%") matches the words anywhere in the title (for example, "tea"
			// matches "Green tea set"), in ascending id order. An item is kept only when
			// moduleName gives a module for its numeric type and layout.
			for (Item found : SpotLiveEngine.itemDao.queryBuilder()
					.where(ItemDao.Properties.Title.like("%" + words + "%"), ItemDao.Properties.Type.isNotNull())
					.orderAsc(ItemDao.Properties.Id).list())
				if (SpotLiveEngine.moduleName(Integer.parseInt(found.getType()), found.getSpotLayout()) != null)
					results.add(found);
		}
		adapter.notifyDataSetChanged();
		if (results.isEmpty())
			showNodataLayout();
		else
			hideNodataLayout();
	}
}
