/*
 * Draws a forum post list in two row shapes: a compact one-line row for posts with tagged above
 * zero, or for every post when showAllSame is set, and the full row of ForumMessageMDAdapter for
 * the rest. The compact rows use the forum_message_item layout, and tapping either shape opens the
 * post's comments through rateForum.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.tools.AvoidDoubleClick;

/**
 * Post rows where pinned posts are one line (title, author, time, tags) above the full rows of the
 * others. With showAllSame every post is one line (a forum's first page on a theme page).
 */
public class ForumMessageLoveCityAdapter extends ForumMessageMDAdapter {

    private boolean showAllSame = false;

    public ForumMessageLoveCityAdapter(Context context) {
        super(context);
    }

    public void setShowAllSame(boolean showAllSame) {
        this.showAllSame = showAllSame;
    }

    /**
     * Decides the shape of a row; getItemViewType and getView both call it, so the declared type
     * and the view built always agree.
     */
    private boolean isShort(int position) {
        return showAllSame || messages.get(position).getTagged() > 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle compact rows only into compact rows and full rows
        // only into full rows; type 1 is compact, 0 is full.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isShort(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent casts convertView's tag to its ViewHolder, which works only because the view
        // types keep compact rows out of this branch.
        if (!isShort(position))
            return super.getView(position, convertView, parent);
        // Colours are set only when a row is first inflated; a recycled compact row keeps them,
        // and only its content is rebound below.
        if (convertView == null) {
            convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.forum_message_item"), null);
            convertView.setBackgroundColor(ThemeColors.backgroundColor);
            text(convertView, "top").setBackgroundColor(ThemeColors.topBackgroundColor);
            text(convertView, "best").setBackgroundColor(ThemeColors.bestBackgroundColor);
            text(convertView, "title").setTextColor(ThemeColors.textColor);
            text(convertView, "name").setTextColor(ThemeColors.secondaryTextColor);
            text(convertView, "time").setTextColor(ThemeColors.secondaryTextColor);
        }
        final ForumMessage msg = messages.get(position);
        text(convertView, "title").setText(msg.getTitle());
        UserInfo author = msg.getCurrentUser();
        // A post without an author shows an empty name instead of failing.
        text(convertView, "name").setText(author == null ? "" : author.getShowName(true));
        text(convertView, "time").setText(ShopOrder.getStrTime(msg.getCreated()));
        text(convertView, "top").setVisibility(msg.getTagged() > 0 ? View.VISIBLE : View.GONE);
        text(convertView, "best").setVisibility(msg.getAwarded() > 0 ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind, so a recycled row opens the post it now shows, not
        // the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    rateForum(msg, forumId);
            }
        });
        return convertView;
    }

    private TextView text(View row, String name) {
        // Finds a child by building its resource name, so "title" looks up
        // R.id.forum_message_item_title.
        return (TextView) row.findViewById(ResourceIndexer.getResourceId("R.id.forum_message_item_" + name));
    }
}
