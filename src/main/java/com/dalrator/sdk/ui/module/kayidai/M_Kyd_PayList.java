/*
 * Lists synced items as image rows with an optional title and subtitle, each opening its item's
 * next module when tapped. At start the Transmit JSON may carry a boolean under
 * tag_kayidai_payFromHomePage. That value is copied onto each item as payModuleFromHomePage just
 * before it opens, and stays true when absent. Taps are handled by a click listener on each row
 * view, so the list's own item listener does nothing and left pulling is off.
 */
package com.dalrator.sdk.ui.module.kayidai;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemAdapter;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemListModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Kyd_PayList extends BaseSyncItemListModule {

    public static final String tag_payFromHomePage = "tag_kayidai_payFromHomePage";
    /** 传给下一个模块的 payModuleFromHomePage */
    boolean payFromHomePage = true;
    
    public M_Kyd_PayList(Context context) {
        super(context);
        
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        
        initPayFromHomePage();
       
        setListAdapter(new StreamlineAdapter(context));
        pullableListView.canPullLeft(false);
        // Does nothing; taps are handled by each row's OnClickListener, set in getView.
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    private void initPayFromHomePage() {
        Transmit transmit = (Transmit) getObject();
        // A missing or empty JSON string, an absent key or a value JSONObject.getBoolean cannot
        // read all leave the default true.
        if (transmit != null && !TextUtils.isEmpty(transmit.jsonString)) {
            try {
                JSONObject json = new JSONObject(transmit.jsonString);
                if (json.has(tag_payFromHomePage))
                    payFromHomePage = json.getBoolean(tag_payFromHomePage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class StreamlineAdapter extends BaseSyncItemAdapter {

        public StreamlineAdapter(Context context) {
            super(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            final Item note = (Item) getItem(position);
            SingleItemModuleViewHolder holder = null;
            // A fresh row inflates the layout and caches its three views in a holder stored as the
            // tag; a recycled row reuses them.
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.streamline_listview_item"), null);
                holder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.stream_listview_item_img"));
                holder.txt_title = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.stream_listview_item_title"));
                holder.txt_subTitle = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.stream_listview_item_subtitle"));

                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }

            // The image is resized on every bind from the screen width and the item, because a
            // recycled row may still carry another item's size.
            BitmapDisplaySize imgSize = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(SpotliveTabBarRootActivity.getScreenWidth(), note);
            holder.spotliveImageView.setLayoutParams(new LinearLayout.LayoutParams(imgSize.getWidth(), imgSize.getHeight()));
            if (MousekeTools.hideTitle(note)) {
                holder.txt_title.setVisibility(View.GONE);
            } else {
                holder.txt_title.setVisibility(View.VISIBLE);
                holder.txt_title.setText(note.getTitle());
            }
            // An empty subtitle hides its view. Visibility is set both ways because rows are
            // recycled.
            if (note.getSubtitle().equals("")) {
                holder.txt_subTitle.setVisibility(View.GONE);
            } else {
                holder.txt_subTitle.setVisibility(View.VISIBLE);
                holder.txt_subTitle.setText(note.getSubtitle());
            }

            note.showImg(holder.spotliveImageView, "streamline", parentItem);
            // Each bind sets a new listener that captures this row's item. It writes
            // payFromHomePage onto that item just before opening it.
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Ignored when AvoidDoubleClick blocks the click or needLoginFromLoginActivity
                    // returns true.
                    if (AvoidDoubleClick.clickAble() && !LoginUiActivity.needLoginFromLoginActivity(context)) {
                        note.payModuleFromHomePage = payFromHomePage;
                        note.displayNextModule(context);
                    }
                }
            });
            
            return convertView;
        }

    }

    @Override
    protected void initSelectItems() {

    }

}
