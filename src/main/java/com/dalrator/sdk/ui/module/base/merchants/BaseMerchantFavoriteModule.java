/*
 * Lets the user mark the shown merchant, currentBooth, as a favourite or remove it. All favourite
 * merchant ids are kept as one comma-separated string, which CollectionOperator stores.
 * getCollections loads that string when the user is logged in and sets the icon. favoriteProduct
 * toggles the current id, switches the icon right away, sends the whole string, and restores the
 * old string and icon if the request fails. Subclasses draw the icon through the two abstract
 * methods, and currentBooth must be set before favoriteProduct is called.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseMerchantFavoriteModule extends SpotliveModule {

    protected Merchants currentBooth;
    private String currentOperation = "write";
    private CollectionOperator operator;
    /**
     * Comma-separated ids such as "3,7,12"; an empty string means no favourites.
     */
    private String favoriteBoothIds = "";
    /**
     * Set true once the stored collections arrive, and not reset in this class.
     */
    protected boolean favoriteRequestComeBack = false;
    private List<ShunfengcheCollection> requestCollections = new ArrayList<ShunfengcheCollection>();
    private List<ShunfengcheCollection> responseCollections = new ArrayList<ShunfengcheCollection>();

    /**
     * Resource names, not ids. The constructor uses the white outline icon when the theme is not
     * the default.
     */
    private String unselectIcon_white = "R.drawable.favorite_white";
    protected String unselectIcon = "R.drawable.favorite_flyer_icon";
    protected String selectIcon = "R.drawable.favorite_success";

    public BaseMerchantFavoriteModule(Context context) {
        super(context);
        operator = new CollectionOperator(context);
        operator.hideDialog(true);
        if (AppConfig.currentTheme != ThemeColors.DEFAULT_THEME) {
            unselectIcon = unselectIcon_white;
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        setTitle("商家详情");
        // Does not call super. It only sets the title and keeps the transaction.
        this.transaction = transaction;
    }

    // 收藏服务
    protected void favoriteProduct() {
        // Kept so that onFailed can undo the local toggle.
        final String previousBoothIds = favoriteBoothIds;
        // 如果已收藏
        if (currentHasBeFavorite()) {
            favoriteBoothIds = aftreRemoveCurrentId(currentBooth.getId() + "");
            favoriteViewResetView(); // 重置收藏图标
        } else {// 如果未收藏
            favoriteBoothIds = aftreAddCurrentId(currentBooth.getId() + "");
            favoriteViewSetSuccessView(); // 设置为已收藏成功图标
        }
        // The full new id list is sent, not only the change, so the request replaces the stored
        // value.
        ShunfengcheCollection lazyBossBoothFavoriteCollection = ShunfengcheCollection
                .getLazyBossBoothFavoriteCollection(favoriteBoothIds, currentOperation);
        // Cleared so that the request holds exactly this one collection.
        requestCollections.clear();
        requestCollections.add(lazyBossBoothFavoriteCollection);
        String entity = ShunfengcheCollection.getEntity(requestCollections);
        if (operator != null) {
            operator.sendRequest(entity, currentOperation, new CollectionOperator.CollectionResultListener() {

                @Override
                public void onSuccess(String response) {
                    // do nothing
                }

                @Override
                public void onFailed(String message) {
                    // The server did not save, so go back to the previous ids and icon.
                    favoriteBoothIds = previousBoothIds;
                    // The icon is worked out again from the restored ids.
                    if (currentHasBeFavorite()) {
                        favoriteViewSetSuccessView();
                    } else {
                        favoriteViewResetView();
                    }
                }
            });
        }
    }

    /**
     * 判断该商家是否被收藏过
     */
    private boolean currentHasBeFavorite() {
        // Matches whole ids after splitting, so "1,12" contains "12", while "112" does not contain
        // "12".
        boolean related = false;
        if (!favoriteBoothIds.equals("") && currentBooth != null) {
            String currentId = currentBooth.getId() + "";
            related = Arrays.asList(favoriteBoothIds.split(",")).contains(currentId);
        }
        return related;

    }

    /**
     * 得到删除当前收藏在其中的ID串。 eg： 1,2,3,4去除3，剩下1,2,4
     */
    private String aftreRemoveCurrentId(String id) {
        // Removes only the first matching entry and joins the rest with commas. For example,
        // "1,2,3,4" minus "3" gives "1,2,4", and "3" minus "3" gives "".
        String[] split = favoriteBoothIds.split(",");
        List<String> asList = new ArrayList<String>();
        for (String str : split) {
            asList.add(str);
        }

        asList.remove(id);

        int size = asList.size();
        if (size == 0) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                buffer.append(asList.get(i));
            } else {
                buffer.append("," + asList.get(i));
            }
        }
        return buffer.toString();
    }

    /**
     * 得到增加当前收藏在其中的ID串
     */
    private String aftreAddCurrentId(String id) {
        // Appends without checking for duplicates; favoriteProduct calls it only when the id is
        // absent. For example, "" plus "5" gives "5", and "1,2" plus "5" gives "1,2,5".
        List<String> asList = new ArrayList<String>();
        if (favoriteBoothIds.equals("")) {
            asList.add(id);
        } else {
            String[] split = favoriteBoothIds.split(",");
            for (String str : split) {
                asList.add(str);
            }
            asList.add(id);
        }

        int size = asList.size();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                buffer.append(asList.get(i));
            } else {
                buffer.append("," + asList.get(i));
            }
        }
        return buffer.toString();
    }

    protected abstract void favoriteViewSetSuccessView();

    protected abstract void favoriteViewResetView(); // 将该收藏恢复为空心

    protected void getCollections() {
        // 收藏
        if (operator != null && DalratorLoginAdapter.hasLogin()) {
            operator.getResponse(context, new CollectionOperator.CollectionResultListener() {
                @Override
                public void onSuccess(String response) {
                    favoriteRequestComeBack = true;
                    responseCollections.clear();
                    // The first collection that isLazyBossBoothFavoriteCollection supplies
                    // favoriteBoothIds. An empty result leaves both the ids and the icon
                    // unchanged.
                    responseCollections = ShunfengcheCollection.getShunfengcheCollections(response);
                    if (responseCollections.size() == 0) {
                        // Do Nothing
                    } else {
                        for (ShunfengcheCollection shunfengcheCollection : responseCollections) {
                            if (shunfengcheCollection.isLazyBossBoothFavoriteCollection()) {
                                favoriteBoothIds = shunfengcheCollection.getValue();
                                break;
                            }
                        }
                        // 收藏图标定位
                        if (currentHasBeFavorite()) {
                            // 设置为已收藏
                            favoriteViewSetSuccessView();
                        } else {
                            // 重置收藏图标
                            favoriteViewResetView();
                        }
                    }
                }

                @Override
                public void onFailed(String message) {
                }
            });
        }
    }
}
