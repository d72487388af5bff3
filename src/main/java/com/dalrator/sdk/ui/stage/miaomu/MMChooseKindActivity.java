/*
 * Lets the user pick entries grouped by kind and returns the choice to the calling screen.
 * onCreate picks the kind list and the preselected text from the intent, initSelected turns that
 * text into checked names, and initUi wires the two lists. Both adapters read the shared kinds
 * list and currentPosition, so a tap on the left changes what the right list shows. Checked state
 * lives only in selectedNames, keyed by the full entry name. The result leaves through backResult,
 * either as one name or as the JSON array built by getSelectedArray.
 */
package com.dalrator.sdk.ui.stage.miaomu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Two-column chooser: kinds on the left, the entries (MM_Tree names) of the tapped kind on the
 * right. With Sape_service_citys it offers the cities of MM_Kind.LZRegionData, otherwise the kinds
 * of kindData. Several entries may be checked (preselected from the ";"-joined text in
 * Sape_service_citys or MM_pingzhong) and "确定" returns their names as a JSON array; with
 * danxuan_tag true the first tapped entry's name returns at once. The result goes back with
 * RESULT_OK under MM_chooseKind. An entry named "id|名称" shows, and is preselected by, its 名称.
 */
public class MMChooseKindActivity extends DalratorActivity {

	public static final String MM_chooseKind = "MM_chooseKind";
	public static final String danxuan_tag = "danxuan_tag";
	public static final String Sape_service_citys = "Sape_service_citys";
	public static final String MM_pingzhong = "MM_pingzhong";
	/** The kinds offered when no cities are asked for: the app info's kindData, read at start. */
	public static List<MM_Kind> kindData;

	/**
	 * The same list object as the chosen source, or a new empty list when that source is null.
	 */
	List<MM_Kind> kinds;
	/**
	 * Full names of the checked entries, id prefix included. Being a set, a name held by two kinds
	 * is checked or unchecked in both at once.
	 */
	Set<String> selectedNames = new HashSet<String>();
	boolean single;
	/**
	 * Index into kinds of the kind shown on the right; it starts at the first kind.
	 */
	int currentPosition = 0;
	KindAdapter kindAdapter;
	TreeAdapter treeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndexer.getResourceId("R.layout.pick_choose_kind"));
		single = getIntent().getBooleanExtra(danxuan_tag, false);
		String before;
		if (getIntent().hasExtra(Sape_service_citys)) {
			kinds = MM_Kind.LZRegionData;
			before = getIntent().getStringExtra(Sape_service_citys);
		} else {
			kinds = kindData;
			before = getIntent().getStringExtra(MM_pingzhong);
		}
		// Either source may be null; an empty list keeps the adapters and loops working and shows
		// two empty lists.
		if (kinds == null) {
			kinds = new ArrayList<MM_Kind>();
		}
		initSelected(before);
		initUi();
	}

	/**
	 * Splits the text on ";" and checks each entry whose full name or shown name is in it, keeping
	 * the full name. For example "松树;7|柏树" checks "7|柏树" and an entry "3|松树".
	 */
	private void initSelected(String before) {
		if (before == null || before.equals("")) {
			return;
		}
		Set<String> names = new HashSet<String>();
		for (String name : before.split(";")) {
			names.add(name);
		}
		for (MM_Kind kind : kinds) {
			for (MM_Tree tree : getTrees(kind)) {
				if (names.contains(tree.name) || names.contains(getShowName(tree.name))) {
					selectedNames.add(tree.name);
				}
			}
		}
	}

	private void initUi() {
		ListView kindList = (ListView) findViewById(ResourceIndexer.getResourceId("R.id.pick_kind_left"));
		ListView treeList = (ListView) findViewById(ResourceIndexer.getResourceId("R.id.pick_kind_right"));
		kindAdapter = new KindAdapter(this);
		treeAdapter = new TreeAdapter(this);
		kindList.setAdapter(kindAdapter);
		treeList.setAdapter(treeAdapter);
		kindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Checked entries are kept across kinds. The left list redraws for its highlight
				// and the right list for the new kind's entries.
				currentPosition = position;
				kindAdapter.notifyDataSetChanged();
				treeAdapter.notifyDataSetChanged();
			}
		});
		treeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = getTrees(kinds.get(currentPosition)).get(position).name;
				if (single) {
					backResult(name);
				} else {
					// remove returns false when the name was not checked, so one tap toggles it.
					if (!selectedNames.remove(name)) {
						selectedNames.add(name);
					}
					treeAdapter.notifyDataSetChanged();
				}
			}
		});
		findViewById(ResourceIndexer.getResourceId("R.id.pick_kind_back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View ok = findViewById(ResourceIndexer.getResourceId("R.id.pick_kind_ok"));
		// Single mode returns on the first tap, so it has no confirm button.
		ok.setVisibility(single ? View.GONE : View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backResult(getSelectedArray());
			}
		});
	}

	/**
	 * The checked names in the order of the kinds and their entries.
	 */
	private String getSelectedArray() {
		JSONArray array = new JSONArray();
		for (MM_Kind kind : kinds) {
			for (MM_Tree tree : getTrees(kind)) {
				// Walking kinds rather than the set gives a stable order. A name held by two kinds
				// is added once per kind, and with nothing checked the result is "[]".
				if (selectedNames.contains(tree.name)) {
					array.put(tree.name);
				}
			}
		}
		return array.toString();
	}

	private void backResult(String result) {
		mIntent.putExtra(MM_chooseKind, result);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	private List<MM_Tree> getTrees(MM_Kind kind) {
		return kind.trees != null ? kind.trees : new ArrayList<MM_Tree>();
	}

	private static String getShowName(String name) {
		// split takes a regex, so the bar is escaped. Only exactly two parts give the second:
		// "12|松树" shows "松树" and "|x" shows "x", while "a|b|c" and "x|" (its trailing empty part
		// is dropped) show the whole name.
		String[] parts = name.split("\\|");
		return parts.length == 2 ? parts[1] : name;
	}

	class KindAdapter extends BaseAdapter {
		Context context;

		KindAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return kinds.size();
		}

		@Override
		public Object getItem(int position) {
			return kinds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Both lists use the same row layout; kind rows hide the check icon.
				convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.wlsj_choosecity_item"), null);
				convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choosecity_item_img")).setVisibility(View.GONE);
			}
			TextView name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choosecity_item_txt"));
			name.setText(kinds.get(position).kindName);
			// Rows are reused, so the background is set on every row, not only on the current one.
			convertView.setBackgroundColor(position == currentPosition ? Color.LTGRAY : Color.WHITE);
			return convertView;
		}
	}

	class TreeAdapter extends BaseAdapter {
		Context context;

		TreeAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// With no kinds there is no kind at currentPosition to read.
			return kinds.size() > 0 ? getTrees(kinds.get(currentPosition)).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getTrees(kinds.get(currentPosition)).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The check icon's image is set once, when a row is made; after that only its
				// visibility changes per entry.
				convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.wlsj_choosecity_item"), null);
				((ImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choosecity_item_img")))
						.setImageResource(ResourceIndexer.getResourceId("R.drawable.sf_select_red"));
			}
			String name = getTrees(kinds.get(currentPosition)).get(position).name;
			((TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choosecity_item_txt"))).setText(getShowName(name));
			// INVISIBLE rather than GONE keeps the icon's space in the row whether or not it is
			// checked.
			convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choosecity_item_img"))
					.setVisibility(selectedNames.contains(name) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
