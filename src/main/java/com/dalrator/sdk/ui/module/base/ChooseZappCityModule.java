/*
 * Builds a city picker screen: the module's item is read from the transaction, and its related
 * data supplies the title, the city list and an optional prompt. The cities are shown sorted by
 * initial letter. Tapping a city with a non-empty secret key saves that key, its display title and
 * an optional order email, then navigates home. If the key differs from the running engine's key,
 * switching to the other app is posted 50 ms later. setAndStart must run first, because every
 * later step reads the item it sets.
 */
package com.dalrator.sdk.ui.module.base;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.HanziToPinyin;
import com.dalrator.sdk.ui.fragment.SwitchFragment;
import com.dalrator.sdk.ui.module.longcheng.ZappCity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择所附着的城市
 */
public class ChooseZappCityModule extends SpotliveModule {

	public ChooseZappCityModule(Context context) {
		super(context);
	}

	/**
	 * item is assigned right after super.setAndStart, before getChooseTitle and initMainLayout,
	 * because both read it.
	 */
	@Override
	public void setAndStart(AyTransaction tran) {
		syncDate(false);
		super.setAndStart(tran);
		item = MousekeTools.getItemWithTransaction(tran);
		setTitle(getChooseTitle(item));
		// The back button is hidden for the Shangchengshenghuo app variant, and otherwise whenever
		// canBack(item) is false.
		if (CurrentApp.currentAppIsShangchengshenghuo()) {
			hideBackBtn();
		} else if (!canBack(item)) {
			hideBackBtn();
		}
		initMainLayout();

	}

	@Override
	public void watchHome() {
		super.watchHome();
		if (CurrentApp.currentAppIsShangchengshenghuo()) {
			AppNavigator.goHome();
		}
	}

	/**
	 * For the Shangchengshenghuo variant this returns true without calling super.goBack(), so the
	 * inherited back handling is skipped.
	 */
	@Override
	public boolean goBack() {
		if (CurrentApp.currentAppIsShangchengshenghuo()) {
			return true;
		}
		return super.goBack();
	}

	private void initMainLayout() {
		LinearLayout mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.longcheng_choose_zappcity"), null);
		currentLayout.addView(mainLayout, params);
		BaseListView citys = (BaseListView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.longcheng_choosecity_list"));
		// CityAdapter sorts the list in its constructor, so list positions refer to the sorted
		// order.
		final CityAdapter cityAdapter =new CityAdapter(getZappCitys(getRelatedData(item)));
		citys.setAdapter(cityAdapter);
		// The SwitchFragment is added with commitAllowingStateLoss, so the commit is not rejected
		// if the state has already been saved.
		getFragmentManager().beginTransaction().add(ResourceIndexer.getResourceId("R.id.longcheng_switch_history"),
				SwitchFragment.newInstance(context)).commitAllowingStateLoss();
		citys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ZappCity zappCity = (ZappCity) cityAdapter.getItem(position);
				final String secretKey = zappCity.secretKey;
				// A city with a null or empty secret key ignores taps and saves nothing.
				if (secretKey == null || "".equals(secretKey)) {
					return;
				}

				String tip = getTishiMessage(item);
				// An empty prompt means the choice is saved at once. Otherwise the same save,
				// navigate and switch steps run only after the dialog's click callback, so edits
				// must be made in both branches.
				if (TextUtils.isEmpty(tip)) {
					saveChooseCityOfZappTag(secretKey);
					saveChooseCityOfZappTag("wellfar_choose_zapp",secretKey);
					saveWELLFARInfoByKey("wellfar_choose_lang", zappCity.displayTitle);
					if(zappCity.specialDataDict!=null){
						saveWELLFARInfoByKey("emailKey_WellFar", zappCity.specialDataDict.orderSendEmail);
					}

					// Navigation home happens first. The app switch is posted 50 ms later, and
					// only when the chosen key differs from SpotLiveEngine.SecretKey, so picking
					// the current city just returns home.
					AppNavigator.goHome();
					// 切换到选中城市的app
					if (!secretKey.equals(SpotLiveEngine.SecretKey)) {
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								MousekeTools.switch2AnotherApp(context, secretKey);
							}
						}, 50);
					}
				} else {
					AyDialog.showSimpleMsg(context, tip, new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							saveChooseCityOfZappTag(secretKey);
							saveChooseCityOfZappTag("wellfar_choose_zapp",secretKey);
							saveWELLFARInfoByKey("wellfar_choose_lang", zappCity.displayTitle);
							if(zappCity.specialDataDict!=null){
								saveWELLFARInfoByKey("emailKey_WellFar", zappCity.specialDataDict.orderSendEmail);
							}
							AppNavigator.goHome();
							// 切换到选中城市的app
							if (!secretKey.equals(SpotLiveEngine.SecretKey)) {
								Handler h = new Handler();
								h.postDelayed(new Runnable() {
									@Override
									public void run() {
										MousekeTools.switch2AnotherApp(context, secretKey);
									}
								}, 50);
							}
						}
					});

				}
			}
		});
	}

	/**
	 * Returns specialRules.alertImmediately from the related JSON. It returns an empty string when
	 * either key is absent or parsing throws, and the caller treats that as "no dialog".
	 */
	private String getTishiMessage(Item item) {
		String showItem = "";
		JSONObject relatedJson = getRelatedDataJson(item);
		if (relatedJson != null && relatedJson.has("specialRules")) {
			try {
				JSONObject rulesJson = relatedJson.getJSONObject("specialRules");
				if (rulesJson.has("alertImmediately")) {
					showItem = rulesJson.getString("alertImmediately");
					return showItem;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return showItem;
	}

	/**
	 * Reads basicInfor.screenTitle for the WELLFAR variant and basicInfor.title otherwise. It
	 * falls back to an empty string when the key is absent or parsing fails.
	 */
	private String getChooseTitle(Item item) {
		String showItem = "";
		JSONObject relatedJson = getRelatedDataJson(item);
		if (relatedJson != null && relatedJson.has("basicInfor")) {
			try {
				JSONObject basicJson = relatedJson.getJSONObject("basicInfor");
				if (CurrentApp.cAisWELLFAR()) {
					if (basicJson.has("screenTitle")) {
						showItem = basicJson.getString("screenTitle");
						return showItem;
					}
				} else {
					if (basicJson.has("title")) {
						showItem = basicJson.getString("title");
						return showItem;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return showItem;
	}
	/**
	 * 获取名称的首字母，非字母时返回#
	 */
	static String getLetter(String name) {
		// An empty name, or one whose lowercased first character is a digit, gives "#". Otherwise
		// only the first character is converted to pinyin. The first letter of the first token,
		// lowercased, is kept only if it lies in a–z; an empty token list also leaves "#".
		String letter = "#";
		if (TextUtils.isEmpty(name)) {
			return letter;
		}
		char c = name.toLowerCase().charAt(0);
		// 非字母
		if (Character.isDigit(c)) {
			return letter;
		}
		// 汉字转小写字母
		ArrayList<HanziToPinyin.Token> l = HanziToPinyin.getInstance().get(name.substring(0, 1));
		if (l != null && l.size() > 0 && l.get(0).target.length() > 0) {
			HanziToPinyin.Token token = l.get(0);
			String letters = token.target;
			letter = letters.substring(0, 1).toLowerCase();
			// 最后全部都要是字母，没有或才的就设置成#
			char cc = letter.charAt(0);
			if (cc < 'a' || cc > 'z') {
				letter = "#";
			}
		}

		return letter;
	}

	/**
	 * 将名称按照首字母排序
	 */
	public List<ZappCity> sortByLetter(List<ZappCity> citys) {
		// 处理首字母
		for (ZappCity city : citys) {
			// The initial is written onto each city object in place, and the comparator below
			// depends on it being set.
			String initial = getLetter(city.getShowName());
			city.initial = initial;
		}

		Collections.sort(citys, new Comparator<ZappCity>() {
			@Override
			public int compare(ZappCity lhs, ZappCity rhs) {
				String first = lhs.initial;
				String second = rhs.initial;
				// Cities with equal initials are ordered by show name, "#" sorts after every
				// letter, and other initials compare as strings. For example, initials "b", "#",
				// "a" end up ordered a, b, #.
				return (first.equals(second)) ? lhs.getShowName().compareTo(rhs.getShowName()) : "#"
						.equals(first) ? 1 : "#".equals(second) ? -1 : first.compareTo(second);
			}
		});
		// Collections.sort reorders the given list in place, and that same list is returned.
		return citys;
	}

	private class CityAdapter extends BaseAdapter {

		List<ZappCity> cities;

		public CityAdapter(List<ZappCity> cities) {
			super();
			// The adapter keeps the list passed in, now sorted, so getItem(position) matches the
			// displayed row.
			this.cities = sortByLetter(cities);
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the row position in the sorted list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflation, background and theme colours are applied only to new rows. Recycled rows
			// reuse the holder stored in their tag and only get new text.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						ResourceIndexer.getResourceId("R.layout.longcheng_choose_zappcity_item"), null);
				convertView.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.menu_item_bg"));
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.longcheng_choose_zappcity_name"));
				holder.groupItem.setTextColor(ThemeColors.textColor);
				convertView.setBackgroundColor(ThemeColors.backgroundColor);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String showName = cities.get(position).getShowName();
			holder.groupItem.setText(showName);

			return convertView;
		}
	}

	/**
	 * Caches the row's name TextView, so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		TextView groupItem;
	}

}
