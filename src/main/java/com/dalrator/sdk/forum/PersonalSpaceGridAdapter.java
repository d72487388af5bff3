/*
 * Shows forum messages as rows of square cells, cloum messages to a row, so each adapter position
 * is one row rather than one message. getCount, getItem and getView all slice the inherited
 * messages list with the same row bounds, so they must stay in step. The cell edge is fixed once
 * in the constructor from the screen width. A cell shows the message's first image, or else its
 * text, and a tap calls rateForum with the inherited forumId.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

/**
 * A user's posts as a grid, cloum squares a row: a post's first picture, or its title when it has
 * none. A square opens the post's comments.
 */
public class PersonalSpaceGridAdapter extends ForumMessageBaseAdapter {

    private final int cellSize;

    public PersonalSpaceGridAdapter(Context context) {
        super(context);
        // The row has cloum+1 gaps: its left padding plus one right margin after each cell. With a
        // 720 px screen, space 10 and cloum 3: (720 - 40) / 3 = 226, and the integer division
        // leaves the 2 px remainder at the right edge.
        cellSize = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1)) / cloum;
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 messages with cloum 3 give (7 + 2) / 3 = 3 rows, the last holding
        // one cell; an empty list gives 0.
        return (messages.size() + cloum - 1) / cloum;
    }

    @Override
    public Object getItem(int position) {
        // For 7 messages and cloum 3, position 2 yields the one-element slice 6..6. subList is a
        // view backed by messages, not a copy.
        return messages.subList(position * cloum, Math.min(messages.size(), (position + 1) * cloum));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on every call and convertView is never reused.
        LinearLayout row = new LinearLayout(context);
        // There is no right padding because each cell's right margin supplies that gap, as the
        // cellSize formula counts.
        row.setPadding(gridViewSpace, gridViewSpace, 0, 0);
        row.setBackgroundColor(ThemeColors.backgroundColor);
        for (int i = position * cloum; i < messages.size() && i < (position + 1) * cloum; i++) {
            final ForumMessage msg = messages.get(i);
            FrameLayout cell = new FrameLayout(context);
            cell.setBackgroundColor(ThemeColors.itemBackgroundColor);
            MerchantsImage first = msg.getFirstImg();
            if (first != null) {
                SpotliveImageView image = new SpotliveImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                MerchantsImage.showPimgthumb(first, image);
                cell.addView(image);
            } else {
                TextView title = new TextView(context);
                // A null or empty title shows the message body instead.
                title.setText(msg.getTitle() == null || msg.getTitle().equals("") ? msg.getMessage() : msg.getTitle());
                title.setTextColor(ThemeColors.textColor);
                title.setTextSize(textSize);
                title.setGravity(Gravity.CENTER);
                title.setPadding(gridViewSpace, gridViewSpace, gridViewSpace, gridViewSpace);
                cell.addView(title);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rateForum runs only when AvoidDoubleClick.clickAble() returns true.
                    if (AvoidDoubleClick.clickAble())
                        rateForum(msg, forumId);
                }
            });
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(cellSize, cellSize);
            p.rightMargin = gridViewSpace;
            row.addView(cell, p);
        }
        return row;
    }
}
