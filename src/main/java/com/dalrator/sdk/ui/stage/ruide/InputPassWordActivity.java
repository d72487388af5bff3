/*
 * Shows a password entry sheet that slides in from the bottom and returns the trimmed password to
 * the caller. onCreate builds the views in initMain and starts the slide-in animation. The OK
 * button passes the text through hasInputPsd, which stores it in psd; backPsd then puts it in
 * mIntent with RESULT_OK and finishes. The back key and taps on the outer layout both go through
 * cancel, which runs the slide-out once and finishes only after it ends.
 */
package com.dalrator.sdk.ui.stage.ruide;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPassWordActivity extends DalratorActivity {
	
    /**
     * Extra key under which backPsd stores the password in the result intent; callers read the
     * result back with this same key.
     */
    public static final String inputPassWord = "inputPassWord";
    RelativeLayout chooseMainLayout;
    EditText psdEdit;
    TextView okText;
    TextView toSetPsd;
    LinearLayout choose_time_main;
    
    /**
     * Set by hasInputPsd on each OK tap and read by backPsd right after, so it holds the latest
     * trimmed text rather than a live value.
     */
    String psd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(ResourceIndexer.getResourceId("R.layout.input_password"));
	initWindow();
	initMain();
	showMainLayout();
    }
    
    /**
     * Finishes at once without the slide-out animation, unlike cancel, so the result is delivered
     * immediately.
     */
    private void backPsd(String psd) {
	mIntent.putExtra(inputPassWord, psd);
	setResult(RESULT_OK, mIntent);
	finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Consumes the back key so the sheet slides out through cancel instead of the activity closing
	// straight away.
	if (KeyEvent.KEYCODE_BACK == keyCode) {
	    cancel();
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }

    private void initMain() {
	chooseMainLayout = (RelativeLayout) findViewById(ResourceIndexer.getResourceId("R.id.input_psd_mainlayout"));
	choose_time_main = (LinearLayout) findViewById(ResourceIndexer.getResourceId("R.id.input_psd_main"));
	okText = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.input_psd_ok"));
	psdEdit = (EditText) findViewById(ResourceIndexer.getResourceId("R.id.input_psd_mima"));
	toSetPsd = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.input_to_set"));
	chooseMainLayout.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if(!AvoidDoubleClick.clickAble()){
		    return;
		}
		int id = arg0.getId();
		// Clicks from the IDs listed here leave the sheet open. Any other ID dismisses it through
		// cancel, including chooseMainLayout's own input_psd_mainlayout, which is the view this
		// listener is attached to.
		if (id == ResourceIndexer.getResourceId("R.id.input_psd_main")
			|| id == ResourceIndexer.getResourceId("R.id.input_psd_title")
			|| id == ResourceIndexer.getResourceId("R.id.input_to_set")
			|| id == ResourceIndexer.getResourceId("R.id.input_psd_empty")) {

		} else {
		    cancel();
		}
	    }
	});
	okText.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if(!AvoidDoubleClick.clickAble()){
		    return;
		}
		// Whitespace-only input trims to empty, so the tap does nothing and the sheet stays open.
		if(hasInputPsd()){
		    backPsd(psd);
		}
	    }
	});
	toSetPsd.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View arg0) {
		// The JSON only carries a title tag for the next screen; if put throws, the exception is
		// printed and the screen still opens with an empty object.
		JSONObject object = new JSONObject();
		try {
		    object.put("title_tag_from_parent", "支付密码");
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		MousekeTools.displayNextUi(10185, InputPassWordActivity.this, object);
	    }
	});
    }
    
    private boolean hasInputPsd(){
	psd = psdEdit.getText().toString().trim();
	
	if(TextUtils.isEmpty(psd)){
	    return false;
	}
	return true;
    }
    /**
     * Guards dismissMainLayout so repeated back presses or outside taps start the slide-out only
     * once.
     */
    private boolean hasDisMiss = false;

    private void dismissMainLayout() {
	hasDisMiss = true;
	Animation animation = AnimationTools.outToBottomAnimation();
	
	// Keeps the panel at its end position so it does not jump back before the layout is hidden.
	animation.setFillAfter(true);
	animation.setAnimationListener(new Animation.AnimationListener() {

	    @Override
	    public void onAnimationStart(Animation animation) {

	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {

	    }

	    @Override
	    public void onAnimationEnd(Animation animation) {
		chooseMainLayout.setVisibility(View.GONE);
		// finish is posted 20 ms after the layout is set to GONE rather than called directly
		// inside the animation callback.
		new Handler().postDelayed(new Runnable() {

		    @Override
		    public void run() {
			finish();
		    }
		}, 20);

	    }
	});
	choose_time_main.startAnimation(animation);
    }

    private void showMainLayout() {
	choose_time_main.startAnimation(AnimationTools.inFromBottomAnimation());
    }

    private void cancel() {

	if (!hasDisMiss) {
	    dismissMainLayout();
	}
    }
}
