/*
 * Base class for the forum list adapters ForumMDModule creates. It holds the message list, forum
 * id, manager flag and screen-based sizes, and it implements rating and deleting posts. Its list
 * methods return empty defaults (count 0, null view), so a list shows rows only through a subclass
 * that overrides them. Deletion sends ForumTools.deleteForum, removes the post from the shared
 * list right away, then notifies the DeleteForumListener.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

public class ForumMessageBaseAdapter extends BaseAdapter {
    Context context;
    List<ForumMessage> messages;
    int textSize = 0;

    /**
     * Sizes derive from screen width. On a 1080 px screen gridViewSpace is 10 and userImgSize is
     * 154, giving user icons a 19 px margin on each side.
     */
    int gridViewSpace = SpotliveTabBarRootActivity.getScreenWidth() / 100;
    int userImgSize = SpotliveTabBarRootActivity.getScreenWidth() / 7;
    int cloum = 3;

    LinearLayout.LayoutParams userIconP;

    public ForumMessageBaseAdapter(Context context) {
        this.context = context;
        this.messages = new ArrayList<ForumMessage>();
        textSize = AppConfig.baseTextSize - 3;
        userIconP = new LinearLayout.LayoutParams(userImgSize, userImgSize);
        int margin = userImgSize / 8;
        userIconP.setMargins(margin, margin, margin, margin);
    }

    /**
     * Empty here; ForumMDModule.ayRecycle calls it as a hook.
     */
    public void clear() {

    }

    long forumId;

    public void setForumId(long forumId) {
        this.forumId = forumId;
    }

    /**
     * Stores the caller's list itself, so the deletions below remove posts from the module's
     * showMessages too.
     */
    public void setMessages(List<ForumMessage> messages) {
        this.messages = messages;
    }

    public void notifyDatas() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Read only by rateForum, where it turns on the permission check.
     */
    public void setManagerForum(boolean manager) {
        this.manager = manager;
    }

    boolean manager = false;

    DeleteForumListener deleteForumListener;

    public void setDeleteForumListener(DeleteForumListener deleteForumListener) {
        this.deleteForumListener = deleteForumListener;
    }

    /**
     * For a manager forum when currentAppIsHigpa, only a teacher or the post's author may rate,
     * and nothing opens when there is no local user. In every other case rating is allowed. The
     * post and forum id reach the rating screen through static fields of ForumRatingModule, so
     * they are set before displayNextUi.
     */
    protected void rateForum(final ForumMessage msg,
                             final long currentForumId) {
        boolean flag = false;
        if (manager && CurrentApp.currentAppIsHigpa()) {
            // 经理
            UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
            if (userInfo != null) {
                if (userInfo.isHigpaTeacher()) {

                    flag = true;

                } else if (isMySelfForum(msg)) {

                    flag = true;
                }
            }
        } else {

            flag = true;
        }

        if (flag) {
            ForumRatingModule.forumMessage = msg;
            ForumRatingModule.currentForumId = currentForumId;
            MousekeTools.displayNextUi(null, null, 10097, "", null
                    , SpotLiveEngine.userInfo, context);

        }
    }

    /**
     * Returns false when either user is missing. Otherwise the result is whatever theSameUserInfo
     * decides.
     */
    public boolean isMySelfForum(final ForumMessage msg) {
        UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();

        UserInfo forumUser = msg.getCurrentUser();

        if (userInfo != null && forumUser != null) {
            if (userInfo.theSameUserInfo(forumUser)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both request callbacks are empty, so the post is removed locally right away, whatever the
     * request's outcome.
     */
    public void deleteMsgWithOutDialog(final ForumMessage msg) {
        if (msg != null) {
            ForumTools.deleteForum(context, true, forumId, msg,
                    new BaseTask.ResponseListener() {

                        @Override
                        public void onSuccess(String result) {
                            // 删除成功
                        }

                        @Override
                        public void onFailed(String error) {
                            // 删除失败
                        }
                    });

            int size = messages.size();
            // Removes only the first post whose id equals msg's id. The loop breaks at once, so
            // the stale size is never used after the removal.
            for (int i = 0; i < size; i++) {
                long temp = messages.get(i).getId() - msg.getId();
                if (temp == 0) {
                    messages.remove(i);
                    break;
                }
            }

            setMessages(messages);
            notifyDatas();

            // When the list becomes empty, onDeleteLast fires before onDeleteSuccess.
            // onDeleteSuccess fires even if no post matched.
            if (messages.size() == 0 && deleteForumListener != null) {
                deleteForumListener.onDeleteLast();
            }

            if (deleteForumListener != null)
                deleteForumListener.onDeleteSuccess();
        }
    }

    /**
     * Same steps as deleteMsgWithOutDialog, but they run only after the user confirms the dialog.
     */
    public void deleteMsg(final ForumMessage msg) {
        if (msg != null) {
            AyDialog.showSimpleMsg(context,
                    "确认删除该贴吗？",
                    new AyDialog.AyDialogListener() {

                        @Override
                        public void afterClick() {

                            ForumTools.deleteForum(context, true, forumId, msg,
                                    new BaseTask.ResponseListener() {

                                        @Override
                                        public void onSuccess(String result) {
                                            // 删除成功
                                        }

                                        @Override
                                        public void onFailed(String error) {
                                            // 删除失败
                                        }
                                    });

                            int size = messages.size();
                            for (int i = 0; i < size; i++) {
                                long temp = messages.get(i).getId() - msg.getId();
                                if (temp == 0) {
                                    messages.remove(i);
                                    break;
                                }
                            }

                            setMessages(messages);
                            notifyDatas();

                            if (messages.size() == 0 && deleteForumListener != null) {
                                deleteForumListener.onDeleteLast();
                            }

                            if (deleteForumListener != null)
                                deleteForumListener.onDeleteSuccess();
                        }
                    });
        }
    }

    /**
     * onDeleteLast lets the owner show an empty state once the final post is removed.
     */
    public interface DeleteForumListener {
        void onDeleteSuccess();

        void onDeleteLast();
    }

    public void setUserIconCanClick(boolean userIconCanClick) {
        this.userIconCanClick = userIconCanClick;
    }

    /**
     * Defaults to true. ForumMDModule clears it for the Xing normal adapter when
     * CurrentApp.cAisZizhuan() is true.
     */
    public boolean userIconCanClick = true;
}
