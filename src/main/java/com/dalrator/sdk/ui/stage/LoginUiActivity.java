/*
 * Builds a themed title bar whose back icon closes the screen, plus phone and password fields.
 * Submit checks that both fields are filled, then runs TelLoginTask under this screen's taskTag
 * with this activity as its LoginInterface. On success the user info is saved, and the module
 * stored in DalratorLoginAdapter.ayModuleUpdateInterface is notified once.
 * needLoginFromLoginActivity is the static entry that other screens call before an action that
 * needs a user.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;
import com.dalrator.sdk.ui.module.task.TelLoginTask;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.EditText_Login;

/**
 * The log-in screen: phone number and password. After a successful log-in the user's info is
 * fetched, the screen that asked for the log-in hears loginSuccess(), and this screen closes.
 */
public class LoginUiActivity extends DalratorActivity implements LoginInterface {

	private EditText_Login phone;
	private EditText_Login password;

	/**
	 * True when nobody is logged in; the log-in screen has then been opened.
	 */
	public static boolean needLoginFromLoginActivity(Context context) {
		// When someone is already logged in, nothing is opened and the caller goes on.
		if (DalratorLoginAdapter.hasLogin())
			return false;
		context.startActivity(new Intent(context, LoginUiActivity.class));
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndexer.getResourceId("R.layout.start_login"));
		// Runs after setContentView, so the window it changes already holds the layout. The
		// keyboard stays hidden until a field is tapped.
		initWindow();
		RelativeLayout titleLayout = (RelativeLayout) findViewById(ResourceIndexer
				.getResourceId("R.id.window_title_layout"));
		titleLayout.setBackgroundColor(ThemeColors.titleBackgroundColor);
		TextView title = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.title_aylist"));
		title.setTextColor(ThemeColors.titleTextColor);
		ImageView back = (ImageView) findViewById(ResourceIndexer.getResourceId("R.id.title_share"));
		back.setImageResource(AppConfig.backIconResource);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		phone = (EditText_Login) findViewById(ResourceIndexer.getResourceId("R.id.start_login_phone"));
		password = (EditText_Login) findViewById(ResourceIndexer.getResourceId("R.id.start_login_password"));
		AyButton submit = (AyButton) findViewById(ResourceIndexer.getResourceId("R.id.start_login_submit"));
		submit.setDefaultView(this);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// Only the phone number is trimmed. Spaces in the password are kept and sent, so a
		// password of spaces alone passes the empty check.
		String user = phone.getText().toString().trim();
		String pass = password.getText().toString();
		if (TextUtils.isEmpty(user)) {
			// Each failed check shows its own message and sends nothing. The phone is checked
			// first, so with both fields empty only the phone message appears.
			AyDialog.showSimpleMsgOnlyOk(this, "请输入手机号");
			return;
		}
		if (TextUtils.isEmpty(pass)) {
			AyDialog.showSimpleMsgOnlyOk(this, "请输入密码");
			return;
		}
		// The task is queued under taskTag, so closing this screen drops it through
		// DalratorActivity.onDestroy. This activity is passed twice, as the context and as the
		// listener that receives loginSuccess or loginUnSuccess.
		new TelLoginTask(user, pass, null, this, null, this, null).executeFirst(taskTag);
	}

	@Override
	public void loginSuccess() {
		DalratorLoginAdapter.tagEditUserInfo();
		DalratorLoginAdapter.saveUserInfo(this, null);
		// The waiting module is read and then cleared before it is called. A later log-in, from
		// here or elsewhere, will not notify it again.
		AyModuleUpdateInterface waiting = DalratorLoginAdapter.ayModuleUpdateInterface;
		DalratorLoginAdapter.ayModuleUpdateInterface = null;
		if (waiting != null) {
			waiting.loginSuccess();
			// Only a SpotliveModule is also told to hide its log-in UI. Other waiters only hear
			// loginSuccess.
			if (waiting instanceof SpotliveModule)
				((SpotliveModule) waiting).hideLoginUi();
		}
		// The screen closes only after the waiting module has been notified.
		finish();
	}

	/**
	 * The task has shown the backend's message; the screen stays for another try.
	 */
	@Override
	public void loginUnSuccess() {
	}
}
