/*
 * Binds forum posts to rows of the forum_message_item layout, showing title, author name, creation
 * time, and "顶" and "精" badges. setMessages swaps in the list and notifyDatas redraws it. Rows are
 * recycled through a ViewHolder, so theme colours and text sizes are applied only when a row is
 * first inflated.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.pay.ShopOrder;

import java.util.ArrayList;
import java.util.List;

public class ForumMessageAdapter extends BaseAdapter {
    Context context;
    List<ForumMessage> messages;
    /**
     * Set to AppConfig.baseTextSize minus 3, and the badges use 2 less again. For example, a base
     * of 16 gives 13 for text and 11 for badges.
     */
    int textSize = 0;

    public ForumMessageAdapter(Context context) {
        this.context = context;
        this.messages = new ArrayList<ForumMessage>();
        textSize = AppConfig.baseTextSize - 3;
    }

    /**
     * Keeps the caller's list reference, so the caller's later changes appear after notifyDatas.
     */
    public void setMessages(List<ForumMessage> messages) {
        this.messages = messages;
    }

    public void notifyDatas() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Returns the boxed position rather than the message, and getItemId always returns 0. Code
     * that needs a post must index messages itself.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context,
                    ResourceIndexer.getResourceId("R.layout.forum_message_item"),
                    null);
            viewHolder.title = (TextView) convertView
                    .findViewById(ResourceIndexer
                            .getResourceId("R.id.forum_message_item_title"));

            viewHolder.name = (TextView) convertView
                    .findViewById(ResourceIndexer
                            .getResourceId("R.id.forum_message_item_name"));

            viewHolder.time = (TextView) convertView
                    .findViewById(ResourceIndexer
                            .getResourceId("R.id.forum_message_item_time"));

            viewHolder.top = (TextView) convertView
                    .findViewById(ResourceIndexer
                            .getResourceId("R.id.forum_message_item_top"));

            viewHolder.best = (TextView) convertView
                    .findViewById(ResourceIndexer
                            .getResourceId("R.id.forum_message_item_best"));
            viewHolder.top.setBackgroundColor(ThemeColors.topBackgroundColor);
            viewHolder.best.setBackgroundColor(ThemeColors.bestBackgroundColor);
            viewHolder.time.setTextColor(ThemeColors.secondaryTextColor);
            viewHolder.name.setTextColor(ThemeColors.secondaryTextColor);

            viewHolder.top.setTextColor(ThemeColors.textColor);
            viewHolder.best.setTextColor(ThemeColors.textColor);
            viewHolder.title.setTextSize(textSize);
            viewHolder.name.setTextSize(textSize);
            viewHolder.time.setTextSize(textSize);
            viewHolder.top.setTextSize(textSize - 2);
            viewHolder.best.setTextSize(textSize - 2);

            convertView.setBackgroundColor(ThemeColors.backgroundColor);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position stays below messages.size() because getCount reports that size.
        ForumMessage tempMsg = messages.get(position);

        viewHolder.title.setText(tempMsg.getTitle());

        UserInfo userInfo = tempMsg.getCurrentUser();
        // When there is no author the name is blanked, so a recycled row does not keep the
        // previous author's name.
        if (userInfo != null)
            viewHolder.name.setText(userInfo.getShowName(true));
        else
            viewHolder.name.setText("");

        viewHolder.time.setText(ShopOrder
                .getStrTime(tempMsg.getCreated()));

        // The top badge shows only when tagged is above 0, and the best badge only when awarded is
        // above 0. Both are set on every bind because rows are reused.
        if (tempMsg.getTagged() <= 0) {
            viewHolder.top.setVisibility(View.GONE);
        } else {
            viewHolder.top.setVisibility(View.VISIBLE);
        }
        viewHolder.top.setText("顶");

        if (tempMsg.getAwarded() <= 0)
            viewHolder.best.setVisibility(View.GONE);
        else
            viewHolder.best.setVisibility(View.VISIBLE);
        viewHolder.best.setText("精");

        return convertView;
    }

    /**
     * Caches the five row views in the row's tag so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        TextView title;
        TextView name;
        TextView time;

        TextView top;
        TextView best;
    }

}
