/*
 * Presents a feedback form with name, email, phone and message fields and posts it as JSON to
 * AppConfig.messageFormUrl. setAndStart takes the title from the transaction's item, or from
 * string resources when the static UserInfo_weidao.msgFromUserInfo flag is set, then inflates the
 * form. The flag is reset afterwards, so it affects one opening only. Phone and message must be
 * non-empty before sending, and touching the email or message field marks the email with a red
 * error when it holds an invalid address. updateList rebuilds wayList and way_wayCode from child
 * items of type 10, and these back a spinner whose layout is hidden at start.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.EmailAddressIslegal;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.RelativeLayout_Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotliveMessageModuleNew extends SpotliveModule {

    private LinearLayout msgMainLayout;
    private EditText_Login email;
    private EditText_Login name;
    private EditText_Login phone;
    private EditText_Login message;
    private Spinner spinner_way;
    private RelativeLayout_Login spinnerLayout;

    /**
     * Red error text for the email field, built once in initMainLayout and reused on every failed
     * check.
     */
    private SpannableStringBuilder ssbuilder;
    private ForegroundColorSpan fgcspan;
    private JSONArray msgArray;
    private JSONObject dataObj;
    private JSONObject msgObj;
    private AyButton subMit_txt;
    private int ecolor = Color.RED;

    private WayAdapter wayAdapter;
    /**
     * Maps each way title to its item's subtitle; a repeated title keeps the last subtitle, while
     * wayList holds every title in order.
     */
    private Map<String, String> way_wayCode = new HashMap<String, String>();
    private List<String> wayList = new ArrayList<String>();;

    public SpotliveMessageModuleNew(Context context) {
        super(context);
    }

    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(msgMainLayout);
        allViewsInLayout.add(email);
        allViewsInLayout.add(name);
        allViewsInLayout.add(phone);
        allViewsInLayout.add(message);
        allViewsInLayout.add(spinner_way);
        allViewsInLayout.add(spinnerLayout);
        allViewsInLayout.add(subMit_txt);
    }

    public void setAndStart(AyTransaction transaction) {

        // When the flag is set the base setAndStart is skipped and no item is looked up;
        // initWayList and postMSGToServer check transaction for null.
        if (!UserInfo_weidao.msgFromUserInfo) {
            super.setAndStart(transaction);
            item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
                    transaction.getParentId());
            if (null != item) {
                setTitle(item.getTitle());
            }
        } else {
            if (CurrentApp.cAisWELLFAR()) {
                setTitle(MousekeTools.getTextFromResId(context, "_wellfar_message_title")); // 意见反馈
            } else {
                setTitle(MousekeTools.getTextFromResId(context, "_feedback_")); // 意见反馈
            }
        }
        initMainLayout();
        // Reset on both paths so only the opening that set the flag takes the resource-title path.
        UserInfo_weidao.msgFromUserInfo = false;
    }

    public void updateList() {
        super.updateList();
        initWayList();
        // wayAdapter stays null until initMainLayout runs; because it reads wayList directly,
        // notifying it is enough to show the rebuilt list.
        if (null != wayAdapter) {
            wayAdapter.notifyDataSetChanged();
        }
    }

    private void initMainLayout() {
        initWayList();
        fgcspan = new ForegroundColorSpan(ecolor);
        String er_msg = context.getResources().getString(
                ResourceIndexer.getResourceId("R.string.email_is_correct"));
        ssbuilder = new SpannableStringBuilder(er_msg);
        // The span runs from index 0 to the message length, so the whole text is drawn in ecolor.
        ssbuilder.setSpan(fgcspan, 0, er_msg.length(), 0);

        msgMainLayout = (LinearLayout) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.spotlive_message"), null);
        currentLayout.addView(msgMainLayout, params);
        msgMainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int vid = v.getId();
                // The keyboard is hidden unless the clicked view's id is one of the four
                // text-field ids.
                if (vid != ResourceIndexer.getResourceId("R.id.spotlive_message_email_value")
                        && vid != ResourceIndexer
                                .getResourceId("R.id.spotlive_message_name_value")
                        && vid != ResourceIndexer
                                .getResourceId("R.id.spotlive_message_phone_value")
                        && vid != ResourceIndexer.getResourceId("R.id.spotlive_message_context")) {
                    MousekeTools.hideSoftInputWindow(context);
                }

            }
        });

        spinnerLayout = (RelativeLayout_Login) msgMainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.spotlive_message_spinner_layout"));
        // The spinner layout is hidden right after lookup, yet the spinner below is still bound to
        // its adapter and listener.
        hideSpinner();
        email = (EditText_Login) msgMainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.spotlive_message_email_value"));
        name = (EditText_Login) msgMainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.spotlive_message_name_value"));
        phone = (EditText_Login) msgMainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.spotlive_message_phone_value"));
        message = (EditText_Login) msgMainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.spotlive_message_context"));
        spinner_way = (Spinner) msgMainLayout.findViewById(ResourceIndexer
                .getResourceId("R.id.spotlive_message_way_context"));
        wayAdapter = new WayAdapter();
        spinner_way.setAdapter(wayAdapter);
        spinner_way.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        subMit_txt = (AyButton) msgMainLayout.findViewById(ResourceIndexer
                .getResourceId("R.id.spotlive_message_submit"));
        subMit_txt.setSpecialBtnByTitleLayoutColor(context, ThemeColors.titleBackgroundColor,
                ThemeColors.specialBtnNormalColor, ThemeColors.specialBtnTextColor);
        subMit_txt.setText(MousekeTools.getTextFromResId(context,
                ResourceIndexer.getResourceId("R.string.Submit")));

        email.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a non-blank email is checked, so an empty field raises no error and email
                // stays optional.
                if (!email.getText().toString().trim().equals("")) {
                    if (!EmailAddressIslegal.isEmail(email.getText().toString())) {
                        email.setError(ssbuilder);
                    }
                }
                // Returning false leaves the touch to the field itself, so focus and cursor
                // handling still happen.
                return false;
            }

        });
        message.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the message box runs the same email check, so a bad address is flagged
                // when the user moves on to the message.
                if (!email.getText().toString().trim().equals("")) {
                    if (!EmailAddressIslegal.isEmail(email.getText().toString())) {
                        email.setError(ssbuilder);
                    }
                }
                return false;
            }

        });
        subMit_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // AvoidDoubleClick is checked first, so a rejected fast tap skips validation and
                // shows no toast.
                if (AvoidDoubleClick.clickAble() && checkIsOver()) {
                    postMSGToServer();
                }
            }
        });
    }

    private boolean checkIsOver() {
        boolean result = true;
        String phone_string = phone.getText().toString();
        String message_string = message.getText().toString();
        // Only phone and message are required; a blank phone with any message, for example, shows
        // the toast and nothing is sent.
        if (TextUtils.isEmpty(phone_string) || TextUtils.isEmpty(message_string)) {
            String not_information = MousekeTools.getTextFromResId(context,
                    "_incomplete_information_"); // 信息不完整
            MousekeTools.showToast(not_information, context);
            result = false;
        }
        return result;
    }

    private void postMSGToServer() {
        String name_string = name.getText().toString();
        String msg_string = message.getText().toString();
        String phone_string = phone.getText().toString();
        String email_string = email.getText().toString();
        String first_name = "";
        String last_name = "";
        int name_len = name_string.length();

        // The name is split after its first character, so "Zhang" gives "Z" and "hang"; a
        // one-character name leaves the second part empty.
        if (0 < name_len) {
            first_name = name_string.substring(0, 1);
            if (1 < name_len) {
                last_name = name_string.substring(1, name_len);
            }
        }
        msgObj = new JSONObject();
        dataObj = new JSONObject();
        msgArray = new JSONArray();
        try {
            if (null != transaction) {
                msgObj.put("item_id", transaction.getTransactionId());
            }
            msgObj.put("phone", phone_string);
            // The first character is stored under lastname and the remainder under firstname.
            msgObj.put("lastname", first_name);
            msgObj.put("firstname", last_name);
            msgObj.put("email", email_string);
            msgObj.put("message", msg_string);
            // The payload is a one-element array of {formname: "message", data: {fields}}, sent as
            // the string value of the map key "data".
            dataObj.put("formname", "message");
            dataObj.put("data", msgObj);
            msgArray.put(dataObj);

        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the array is still sent, possibly
            // empty.
            e.printStackTrace();
        }
        Map<String, String> otherMap = new HashMap<String, String>();
        otherMap.put("data", msgArray.toString());
        UploadFilesAndMapTask mTask = new UploadFilesAndMapTask(context, null, otherMap);
        mTask.setCurrentUrl(AppConfig.messageFormUrl);
        mTask.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
            @Override
            public void onSuccess(String result) {
                AyDialog.showSimpleMsgOnlyOk(context, "提交成功", new AyDialog.AyDialogListener() {
                    @Override
                    public void afterClick() {
                        // Fields are cleared only after the success dialog's OK; a failure keeps
                        // them so the same input can be sent again.
                        email.setText("");
                        message.setText("");
                        phone.setText("");
                        name.setText("");
                    }
                });
            }

            @Override
            public void onFailed() {
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }
        });
        mTask.executeFirst(taskTag);
    }

    private void initWayList() {
        // Both collections are cleared first, so each updateList call rebuilds the list instead of
        // appending to it.
        wayList.clear();
        way_wayCode.clear();
        int zero = 0;
        // With no transaction both collections stay empty and the spinner has no rows.
        if (null != transaction) {
            Long id = transaction.getTransactionId();
            List<Item> arrayList = MousekeTools.getItemsFromType(id, String.valueOf(10), zero);
            int arraySize = arrayList.size();
            if (0 < arraySize) {
                for (int i = 0; i < arraySize; i++) {
                    Item item = arrayList.get(i);
                    wayList.add(item.getTitle());
                    way_wayCode.put(item.getTitle(), item.getSubtitle());
                }
            }
        }
    }

    private void hideSpinner() {
        if (null != spinnerLayout) {
            spinnerLayout.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    private void showSpinner() {
        if (null != spinnerLayout) {
            spinnerLayout.setVisibility(View.VISIBLE);
        }
    }

    class WayAdapter extends BaseAdapter {
        int pI = 5;
        int pII = 4;
        int pIII = 6;
        int txtPad = 0;

        public WayAdapter() {
            // The padding comes from getRightSize(5, 4, 6) and is doubled; a result of 5, for
            // example, gives 10 on each side.
            pI = (int) MousekeTools.getRightSize(pI, pII, pIII);
            txtPad = pI * 2;
        }

        public int getCount() {
            return wayList.size();
        }

        public Object getItem(int position) {
            return wayList.get(position);
        }

        public long getItemId(int position) {
            // Ids are plain positions, because rows are backed by wayList by index.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are reused through the ViewHolder tag, so a recycled view only has its text
            // reset.
            if (null == convertView) {
                viewHolder = new ViewHolder();
                viewHolder.way = new TextView(context);
                viewHolder.way.setPadding(txtPad, txtPad, txtPad, txtPad);
                viewHolder.way.setSingleLine();
                viewHolder.way.setEllipsize(TextUtils.TruncateAt.END);
                convertView = viewHolder.way;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.way.setText(wayList.get(position));
            return convertView;
        }
    }

    class ViewHolder {
        TextView way;
    }

    private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View convertView, int position, long id) {
            parent.getItemAtPosition(position).toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
