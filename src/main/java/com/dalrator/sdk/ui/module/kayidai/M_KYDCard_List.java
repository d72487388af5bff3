/*
 * Lists the user's cards and keeps them in step with the server and with local storage. At start
 * it fetches the collections through CollectionOperator, takes the card collection, saves it
 * locally and shows it. Each resume instead rebuilds the rows from the local copy. A swipe's
 * right-button click removes a card from cardList and uploads the whole list as one collection;
 * the list is saved locally only after the server accepts it. Tapping a row, the title add button
 * or the head view opens the detail screen with the card serialised as JSON.
 */
package com.dalrator.sdk.ui.module.kayidai;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.kayidai.adapter.KydCardAdapter;
import com.dalrator.sdk.ui.module.kayidai.entity.KYD_Card;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_KYDCard_List extends ListViewModule<KYD_Card> {
    /**
     * Passed unchanged both into the card collection and to sendRequest; nothing here changes it.
     */
    private String currentOperation = "write";// 读或写
    private List<ShunfengcheCollection> requestCollections = new ArrayList<ShunfengcheCollection>(); // 用于上传的集合;
    private List<ShunfengcheCollection> responseCollections = new ArrayList<ShunfengcheCollection>(); // 从服务器拿到的集合。
    private CollectionOperator operator;
    /**
     * Working copy of the cards. It is replaced by the server list on fetch and by the local list
     * on every UI rebuild, and swipe deletion edits it in place before upload.
     */
    private List<KYD_Card> cardList;
    KydCardAdapter kydCardAdapter;
    /**
     * Head view from initCustomHeadView. It stays null until that runs, and until then
     * showAddCardView and hideAddCardView do nothing.
     */
    private View addCardView;

    public M_KYDCard_List(Context context) {
        super(context);
        operator = new CollectionOperator(context);
        cardList = new ArrayList<KYD_Card>();
    }

    public void setAndStart(AyTransaction transaction) {
        syncDate(false);// 不需要同步
        setCanLoadMore(false);// 不需要上拉刷新
        super.setAndStart(transaction);

        setMustHideNodataLayout(true); // 此界面用添加卡代替

        // 左右滑动
        kydCardAdapter = new KydCardAdapter(showList, pullableListView.getRightViewWidth(), new KydCardAdapter.IOnItemRightClickListener() {
            public void onRightClick(View v, int position) {// adapter 中的textview滑动点击事件;
                // The card leaves cardList at once but is saved locally only after the upload
                // succeeds. On failure updateUiByResult reloads the local list, so the card comes
                // back.
                cardList.remove(position);
                // 卡列表发生变化，再次提交服务器
                sendCollections();
            }
        });
        setCanDeleteByPull(true);
        setListAdapter(kydCardAdapter);
        setListViewDividerHeight(0);// 清除分割线;
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter, which holds showList.
                KYD_Card item = (KYD_Card) kydCardAdapter.getItem(position);
                displayDetails(item);
            }
        });

        // The first load asks the server with isRefresh true and no pull layout, since no pull
        // gesture started it.
        getCollections(true, null);

        editQrcode2Add();
    }

    private void editQrcode2Add() {
        title_qrcode.setImageResource(ResourceIndexer.getResourceId("R.drawable.add_white"));
        title_qrcode.setVisibility(View.VISIBLE);
        title_qrcode.setEnabled(true);
        title_qrcode.setClickable(true);
        title_qrcode.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    addCard();
            }
        });
    }

    private void addCard() {
        KYD_Card card = new KYD_Card();// add:空
        // A new blank card flagged isEmpty goes to the same detail screen as existing cards.
        card.isEmpty = true;
        displayDetails(card);
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Every resume re-reads the locally saved list, so the rows show whatever was last saved.
        updateUiByResult();
    }

    private void updateUiByResult() {
        showList.clear();
        // 卡和空卡显示还是在这里（列表页）控制的，需要注意 。
        final List<KYD_Card> cardListFromLocal = KYD_Card.getCardListFromLocal(context);
        // The shown rows are the local cards, so a swipe-delete's position indexes this list.
        cardList = cardListFromLocal;
        // A null local list is passed on as an empty one, and the add-card view is then shown.
        notifySuccessResult(null == cardListFromLocal ? new ArrayList<KYD_Card>() : cardListFromLocal, null);

        if (null != cardListFromLocal && cardListFromLocal.size() > 0) {
            hideAddCardView();
        } else
            showAddCardView();
    }

    /**
     * Pull-to-refresh lands here and fetches from the server again, handing the layout to
     * notifySuccessResult or notifyFailedResult.
     */
    public void getData(boolean isRefresh, PullToRefreshLayout pullToRefreshLayout) {
        getCollections(isRefresh, pullToRefreshLayout);

    }

    @Override
    protected void filterShowList() {

    }

    public View initCustomHeadView() {
        addCardView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.kyd_add_card"), null);
        addCardView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    addCard();
            }
        });
        return addCardView;
    }

    private void showAddCardView() {
        if (null != addCardView) {
            addCardView.setVisibility(View.VISIBLE);
            // Showing the add-card view hides the refresh layout and the title add button;
            // hideAddCardView reverses all three.
            refreshLayout.setVisibility(View.GONE);
            title_qrcode.setVisibility(View.GONE);
        }
    }

    private void hideAddCardView() {
        if (null != addCardView) {
            addCardView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            title_qrcode.setVisibility(View.VISIBLE);
        }
    }

    /********************** 卡详情 ************************************************************************************************/
    private void displayDetails(KYD_Card item) {
        // The card is serialised with fastjson and stored as a string value under key_KYD_Card,
        // not as a nested object. A JSONException is only printed, and the next screen still
        // opens.
        String cardJson = JSON.toJSONString(item);
        JSONObject json = new JSONObject();
        try {
            json.put("key_KYD_Card", cardJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MousekeTools.displayNextUi(10183, context, json);
    }

    /********************** 发送卡列表 ************************************************************************************************/
    private void sendCollections() {
        // Only one collection is sent: the full card array rebuilt from cardList after the change,
        // not just the deleted card.
        requestCollections.clear();
        ShunfengcheCollection singleCollection = ShunfengcheCollection.creatKYDCardCollection(KYD_Card.creatCardArrayStr(cardList), currentOperation);
        requestCollections.add(singleCollection);

        final String entity = ShunfengcheCollection.getEntity(requestCollections);

        operator.hideDialog(false);
        final CollectionOperator.CollectionResultListener callback = new CollectionOperator.CollectionResultListener() {

            @Override
            public void onSuccess(String jsonResult) {
                KYD_Card.saveCardList2Local(context, cardList);// 保存到本地。
                pullableListView.hideParItem();
                // After saving, the rows are rebuilt from the local copy that was just written.
                updateUiByResult();
            }

            @Override
            public void onFailed(String jsonResult) {
                updateUiByResult();
            }
        };
        operator.sendRequest(entity, currentOperation, callback);
    }

    /********************** 获取卡列表 ************************************************************************************************/
    private void getCollections(final boolean isRefresh, final PullToRefreshLayout pullToRefreshLayout) {

        final CollectionOperator.CollectionResultListener callback = new CollectionOperator.CollectionResultListener() {

            @Override
            public void onSuccess(String jsonResult) {
                responseCollections.clear();
                // The parsed list replaces responseCollections, so the clear above only empties
                // the previous list object.
                responseCollections = ShunfengcheCollection.getShunfengcheCollections(jsonResult);
                for (ShunfengcheCollection collection : responseCollections) {
                    // Only the first card collection is used. If none is present, cardList keeps
                    // its earlier value and nothing is saved.
                    if (collection.isKYDCardCollection()) {
                        cardList = KYD_Card.getCardList(collection.getValue());
                        KYD_Card.saveCardList2Local(context, cardList);// 保存
                        break;// 只有一个无所谓，但是最好break;
                    }
                }
                // With an empty list showList is cleared before notifySuccessResult, so no old rows
                // remain.
                if (null == cardList || cardList.size() == 0) {
                    showList.clear();
                    notifySuccessResult(new ArrayList<KYD_Card>(), pullToRefreshLayout);
                    showAddCardView();
                } else {
                    notifySuccessResult(cardList, pullToRefreshLayout);
                    hideAddCardView();
                }
            }

            @Override
            public void onFailed(String jsonResult) {
                notifyFailedResult(pullToRefreshLayout);
            }
        };

        // On failure the screen keeps the local data shown on resume.
        operator.getResponse(context, isRefresh, callback);
    }

}
