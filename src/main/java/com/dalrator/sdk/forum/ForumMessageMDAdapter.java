/*
 * Binds forum posts from the inherited messages list into recycled rows of the forum_post_item
 * layout. getView inflates and styles a row only once, keeping its child views in a ViewHolder on
 * the row's tag; bindRow then fills in the content and sets fresh click listeners on every bind. A
 * star tap goes through ForumTools and changes the post object itself, so any list holding that
 * object shows the new state.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

/**
 * A post a row: author, time, pinned/featured tags, title, text, up to three pictures, and delete
 * (own posts, or any post for a manager), comments and star. The row opens the post's comments;
 * the author's picture opens the author's space.
 */
public class ForumMessageMDAdapter extends ForumMessageBaseAdapter {

    public ForumMessageMDAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The post id, not the position, is used as the row id.
        return messages.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and styled; a recycled row gets its ViewHolder back from the
        // tag and skips all view lookups.
        if (convertView == null) {
            convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.forum_post_item"), null);
            holder = new ViewHolder();
            holder.icon = (SpotliveImageView) find(convertView, "icon");
            holder.name = (TextView) find(convertView, "name");
            holder.time = (TextView) find(convertView, "time");
            holder.top = (TextView) find(convertView, "top");
            holder.best = (TextView) find(convertView, "best");
            holder.title = (TextView) find(convertView, "title");
            holder.message = (TextView) find(convertView, "message");
            holder.images = (LinearLayout) find(convertView, "images");
            holder.delete = (TextView) find(convertView, "delete");
            holder.comment = (TextView) find(convertView, "comment");
            holder.star = (TextView) find(convertView, "star");
            // userIconP and textSize are inherited and are the same for every row, so they are
            // applied here once instead of in bindRow.
            holder.icon.setLayoutParams(userIconP);
            holder.top.setBackgroundColor(ThemeColors.topBackgroundColor);
            holder.best.setBackgroundColor(ThemeColors.bestBackgroundColor);
            holder.title.setTextColor(ThemeColors.textColor);
            holder.message.setTextColor(ThemeColors.contentTextColor);
            holder.name.setTextColor(ThemeColors.secondaryTextColor);
            holder.time.setTextColor(ThemeColors.secondaryTextColor);
            holder.delete.setTextColor(ThemeColors.deleteBtnColor);
            holder.comment.setTextColor(ThemeColors.linkTextColor);
            holder.star.setTextColor(ThemeColors.linkTextColor);
            holder.message.setTextSize(textSize);
            holder.name.setTextSize(textSize);
            // The time is drawn two sizes smaller than the name and text, so a textSize of 14
            // gives 12.
            holder.time.setTextSize(textSize - 2);
            convertView.setBackgroundColor(ThemeColors.backgroundColor);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindRow(holder, messages.get(position), convertView);
        return convertView;
    }

    private View find(View row, String name) {
        // Finds a child by building its resource name, so "star" looks up
        // R.id.forum_post_item_star.
        return row.findViewById(ResourceIndexer.getResourceId("R.id.forum_post_item_" + name));
    }

    private void bindRow(final ViewHolder holder, final ForumMessage msg, View row) {
        final UserInfo author = msg.getCurrentUser();
        // Both branches set the picture and the name because the row may be recycled from another
        // post; without the else branch a row would keep the previous author.
        if (author != null) {
            author.showPersonImg(holder.icon, true, userIconCanClick);
            holder.name.setText(author.getShowName(true));
        } else {
            // Resource id 0 clears the picture.
            holder.icon.setImageResource(0);
            holder.name.setText("");
        }
        // When the icon must not open a space, its listener is cleared and it is made unclickable,
        // since a recycled row may still carry the listener of the previous post.
        if (userIconCanClick && author != null) {
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AvoidDoubleClick.clickAble())
                        PersonalSpaceModule.show(context, author, msg.getUserInfos(), forumId);
                }
            });
        } else {
            holder.icon.setOnClickListener(null);
            holder.icon.setClickable(false);
        }
        holder.time.setText(ShopOrder.getStrTime(msg.getCreated()));
        holder.top.setVisibility(msg.getTagged() > 0 ? View.VISIBLE : View.GONE);
        holder.best.setVisibility(msg.getAwarded() > 0 ? View.VISIBLE : View.GONE);
        holder.title.setText(msg.getTitle());
        // A null or empty title hides the title view, so no blank line is left at the top.
        holder.title.setVisibility(msg.getTitle() == null || msg.getTitle().equals("") ? View.GONE : View.VISIBLE);
        holder.message.setText(msg.getMessage());
        bindImages(holder.images, msg);
        holder.comment.setText("评论 " + msg.getNbComments());
        holder.star.setText((msg.isiStarThis() ? "已赞 " : "赞 ") + msg.getTotalStars());
        // Managers see delete on every post, everyone else only on their own; manager and
        // isMySelfForum are inherited.
        holder.delete.setVisibility(manager || isMySelfForum(msg) ? View.VISIBLE : View.GONE);
        // These listeners are replaced on every bind so each one captures the post this row shows
        // now.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMsg(msg);
            }
        });
        holder.star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    star(msg);
            }
        });
        // One listener serves both the comment label and the whole row, so either one opens the
        // post's comments.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    rateForum(msg, forumId);
            }
        };
        holder.comment.setOnClickListener(open);
        row.setOnClickListener(open);
    }

    /**
     * The first pictures of the post, up to cloum of them, in one row.
     */
    private void bindImages(LinearLayout images, final ForumMessage msg) {
        // Old pictures are removed first because the container comes back with a recycled row.
        images.removeAllViews();
        if (msg.getImages() == null || msg.getImages().size() == 0) {
            images.setVisibility(View.GONE);
            return;
        }
        images.setVisibility(View.VISIBLE);
        // Side of each square picture: the screen width minus cloum + 3 gaps, split cloum ways;
        // with width 720, gap 10 and cloum 3 this is (720 - 60) / 3 = 220.
        int size = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 3)) / cloum;
        // No more than cloum pictures are shown even if the post has more, but a tap opens the
        // big-picture view over the full list at the tapped index.
        for (int i = 0; i < msg.getImages().size() && i < cloum; i++) {
            SpotliveImageView image = new SpotliveImageView(context);
            image.setScaleType(SpotliveImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, size);
            p.rightMargin = gridViewSpace;
            images.addView(image, p);
            MerchantsImage.showPimgthumb(msg.getImages().get(i), image);
            final int index = i;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MousekeTools.showBigPicture(context, msg.getImages(), index);
                }
            });
        }
    }

    /**
     * Stars or unstars the post; the row shows the change at once.
     */
    void star(final ForumMessage msg) {
        // onLocalModifyOk marks the post as starred and adds one to its count; onLocalModifyCancel
        // unmarks it and takes one off.
        ForumTools.dianZanForMessage(context, msg, forumId, new ForumTools.DianZanListener() {
            @Override
            public void onLocalModifyOk() {
                msg.setiStarThis(true);
                msg.setTotalStars(msg.getTotalStars() + 1);
                notifyDatas();
            }

            @Override
            public void onLocalModifyCancel() {
                msg.setiStarThis(false);
                // The count never drops below zero: 0 stays 0.
                msg.setTotalStars(Math.max(0, msg.getTotalStars() - 1));
                notifyDatas();
            }
        });
    }

    /**
     * One holder per inflated row, kept as the row's tag, so binding a recycled row needs no
     * findViewById calls.
     */
    static class ViewHolder {
        SpotliveImageView icon;
        TextView name, time, top, best, title, message, delete, comment, star;
        LinearLayout images;
    }
}
