/*
 * Two-column picker that lets the user choose a province and then a city from
 * MM_Kind.LZRegionData, and returns the choice as a JSON string. initWLSJCitys loads the shared
 * list, or an empty one, and initTitleLayout styles the title bar. initOtherUi wires
 * ProvinceAdapter and CityAdapter to the two lists. Tapping a province highlights it and loads its
 * trees into the city list, or returns at once when it has none; tapping a city returns both
 * names. The result goes into the launching intent under WLSJ_chooseAddress with RESULT_OK.
 */
package com.dalrator.sdk.ui.stage.wlsj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Wlsj_ChooseCityActivity extends DalratorActivity {
    
    TextView login_title;
    RelativeLayout login_title_layout;
    ImageView login_back;
    RelativeLayout.LayoutParams params_title_icon_left;
    
    BaseListView provinceListView;
    BaseListView cityListView;
    
    CityAdapter cityAdapter;
    ProvinceAdapter provinceAdapter;
    
    /**
     * Either MM_Kind.LZRegionData itself or a new empty list; ProvinceAdapter holds this same
     * reference, so no copy is made.
     */
    List<MM_Kind> wlsj_Cities;
    
    Intent intent;
    
    /**
     * Index of the selected province. The city click handler reads it to know which province's
     * trees the tapped row belongs to. It starts at 0, so the first province's cities show before
     * any tap.
     */
    int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(ResourceIndexer.getResourceId("R.layout.wlsj_choose_city"));
	initWLSJCitys();
	initTitleLayout();
	initOtherUi();
	// Launching intent, reused as the result carrier by both click handlers.
	intent = getIntent();
    }

    private void initWLSJCitys() {
	// A null shared list becomes an empty one so the size() check in initOtherUi does not throw.
	if(MM_Kind.LZRegionData == null){
	    wlsj_Cities = new ArrayList<MM_Kind>();
	}else{
	    wlsj_Cities = MM_Kind.LZRegionData;
	}
    }

    private void initOtherUi() {
	provinceListView = (BaseListView) findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choose_province"));
	
	int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
	// The province column gets a third of the screen width with integer division; for example,
	// 1080 px gives 360 px.
	int third = screenWidth/3;
	
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(third, LinearLayout.LayoutParams.MATCH_PARENT);
	provinceListView.setLayoutParams(params);
	
	cityListView = (BaseListView) findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choose_city"));
	provinceAdapter = new ProvinceAdapter(this);
	provinceAdapter.setCitys(wlsj_Cities);
	provinceListView.setAdapter(provinceAdapter);
	
	cityAdapter = new CityAdapter(this);
	// The city adapter is attached only when at least one province exists. It starts with province
	// 0's trees when those are non-null.
	if(wlsj_Cities.size()>0){
	    if(wlsj_Cities.get(currentPosition).trees != null){
		cityAdapter.setCitys(wlsj_Cities.get(currentPosition).trees);
	    }
	    cityListView.setAdapter(cityAdapter);
	}
	
	cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String proString = wlsj_Cities.get(currentPosition).kindName;
		// arg2 indexes the trees of the current province, which is the list the city adapter was
		// last given.
		String cityString = wlsj_Cities.get(currentPosition).trees.get(arg2).name;
		
		JSONObject object = new JSONObject();
		try {
		    // When the tapped name equals this fixed entry, only province is written, so the
		    // caller receives no city key at all.
		    if(cityString.equals("全境")){
			object.put("province", proString);
		    }else{
			object.put("province", proString);
			object.put("city", cityString);
		    }
		} catch (Exception e) {
		}
		// The extra holds JSON with a province key and an optional city key;
		// Wlsj_EnterCityActivity reads it back under this same key name.
		intent.putExtra(WLSJ_chooseAddress, object.toString());
		
		setResult(RESULT_OK, intent);
		finish();
	    }
	});
	
	provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    
	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		currentPosition = arg2;
		// selectIndex drives the highlight in ProvinceAdapter.getView, and notifyDataSetChanged
		// redraws the rows so only the new row is highlighted.
		provinceAdapter.selectIndex = arg2;
		provinceAdapter.notifyDataSetChanged();
		
		MM_Kind mm_Kind =  wlsj_Cities.get(arg2);
		List<MM_Tree> temp = mm_Kind.trees;
		// A province with null or empty trees has nothing to pick, so it is returned directly with
		// city set to an empty string.
		if(temp == null || temp.size() == 0){
		    JSONObject object = new JSONObject();
		    
		    try {
			object.put("province", mm_Kind.kindName);
			object.put("city", "");
		    } catch (Exception e) {
		    }
		    intent.putExtra(WLSJ_chooseAddress, object.toString());
		    setResult(RESULT_OK, intent);
		    finish();
		}else{
		    cityAdapter.setCitys(temp);
		    cityAdapter.notifyDataSetChanged();
		}
	    }
	});
    }
    
    /**
     * Result extra key; its value is the JSON string built in the two click handlers.
     */
    public final static String WLSJ_chooseAddress = "WLSJ_chooseAddress";

    private void initTitleLayout() {
	// The back icon is 70 percent of the title bar height with integer division; for example, 96
	// gives 672 / 10 = 67.
	int icon_size = AppConfig.titleBarHeight * 7 / 10;
	params_title_icon_left = new RelativeLayout.LayoutParams(icon_size, icon_size);
	params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	
	login_title = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.title_aylist"));
	login_title_layout = (RelativeLayout) findViewById(ResourceIndexer.getResourceId("R.id.window_title_layout"));
	
	login_title_layout.setBackgroundColor(ThemeColors.titleBackgroundColor);
	login_title.setTextColor(ThemeColors.titleTextColor);
	
	
	
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppConfig.titleBarHeight);
	
	login_back = (ImageView) login_title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_share"));
	
	editLeftIcon(login_back);
	login_back.setLayoutParams(params_title_icon_left);
	
	login_title_layout.setLayoutParams(params);
	login_title.setTextSize(AppConfig.titleTextSize);
	
	login_title.setText("设置");
	login_title.setSingleLine();
    }
    
    private void editLeftIcon(ImageView left_icon_view) {
	left_icon_view.setEnabled(true);
	left_icon_view.setClickable(true);
	// When hideBackIcon is set, the icon is hidden and the click handler below does nothing.
	if (AppConfig.hideBackIcon == true) {
	    left_icon_view.setVisibility(View.GONE);
	} else {
	    left_icon_view.setVisibility(View.VISIBLE);
	    left_icon_view.setImageResource(AppConfig.backIconResource);
	}
	left_icon_view.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (AppConfig.hideBackIcon == true) {
		    
		} else {
		    finish();
		}
	    }
	});
    }
    /**
     * Adapter for the province column. getItem returns the position and getItemId returns 0, so
     * the click handlers index wlsj_Cities directly by position.
     */
    class ProvinceAdapter extends BaseAdapter{
	int selectIndex = 0;
	Context context;
	List<MM_Kind> citys;
	public ProvinceAdapter(Context context) {
	    super();
	    this.context = context;
	    this.citys = new ArrayList<MM_Kind>();
	}
	public void setCitys(List<MM_Kind> mm_Kinds){
	    this.citys = mm_Kinds;
	}
	@Override
	public int getCount() {
	    return citys.size();
	}

	@Override
	public Object getItem(int arg0) {
	    return arg0;
	}

	@Override
	public long getItemId(int arg0) {
	    return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
	    ViewHolder holder;
	    // A row is inflated only when no recycled view is passed; otherwise its holder is taken
	    // back from the view's tag.
	    if(arg1 == null){
		holder = new ViewHolder();
		arg1 = View.inflate(context, ResourceIndexer.getResourceId("R.layout.wlsj_choosecity_item"), null);
		holder.name = (TextView) arg1.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choosecity_item_txt"));
		arg1.setTag(holder);
	    }else{
		holder = (ViewHolder) arg1.getTag();
	    }
	    holder.name.setText(citys.get(arg0).kindName);
	    // The selected row gets a highlightColor background with lightTextColor text. Every other
	    // row gets a lightTextColor background with black text, which also resets recycled rows
	    // that were highlighted before.
	    if(selectIndex == arg0){
		arg1.setBackgroundColor(ThemeColors.highlightColor);
		holder.name.setTextColor(ThemeColors.lightTextColor);
	    }else{
		arg1.setBackgroundColor(ThemeColors.lightTextColor);
		holder.name.setTextColor(Color.BLACK);
	    }
	    return arg1;
	}
	
    }
    /**
     * Adapter for the city column; setCitys swaps the list by reference, so callers must call
     * notifyDataSetChanged afterwards.
     */
    class CityAdapter extends BaseAdapter{
	Context context;
	List<MM_Tree> citys;
	public CityAdapter(Context context) {
	    super();
	    this.context = context;
	    this.citys = new ArrayList<MM_Tree>();
	}
	public void setCitys(List<MM_Tree> citys2){
	    this.citys = citys2;
	}
	@Override
	public int getCount() {
	    return citys.size();
	}

	@Override
	public Object getItem(int arg0) {
	    return arg0;
	}

	@Override
	public long getItemId(int arg0) {
	    return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
	    ViewHolder holder;
	    if(arg1 == null){
		holder = new ViewHolder();
		arg1 = View.inflate(context, ResourceIndexer.getResourceId("R.layout.wlsj_choosecity_item"), null);
		holder.name = (TextView) arg1.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choosecity_item_txt"));
		arg1.setTag(holder);
	    }else{
		holder = (ViewHolder) arg1.getTag();
	    }
	    holder.name.setText(citys.get(arg0).name);
	    return arg1;
	}
    }
    /**
     * Caches the row's single TextView; both adapters use it because they inflate the same item
     * layout.
     */
    class ViewHolder{
	TextView name;
    }
}
