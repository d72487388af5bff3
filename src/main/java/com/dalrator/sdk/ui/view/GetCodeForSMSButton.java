package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.task.BaseTask;

/**
 * "Get code" button: a tap asks the listener for the phone number, sends the code request and,
 * once the request is accepted, counts down 60 seconds before the code can be asked again. The
 * request is the task set with setPassWordSettingTask (the payment password screen sends it to
 * the logged-in user's phone). A task runs once, so one task gives one code.
 */
public class GetCodeForSMSButton extends Button {

	public interface SMSBtnListener {
		/** Returns the phone number the code goes to. */
		String onClick();

		/** Tells whether the request was accepted for this user. */
		void checkUser(boolean exist);

		/** The countdown has ended; a new code may be asked for. */
		void checkOver();
	}

	private static final int COUNT_SECONDS = 60;

	private SMSBtnListener smsBtnListener;
	private BaseTask passWordSettingTask;
	private CharSequence normalText;
	private CountDownTimer timer;

	public GetCodeForSMSButton(Context context) {
		super(context);
		init();
	}

	public GetCodeForSMSButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
	}

	public void setDefaultStyle(Context context, int normalColor, int pressedColor) {
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(Color.LTGRAY));
		bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
		bg.addState(new int[] {}, new ColorDrawable(normalColor));
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
	}

	public void setSMSBtnListener(SMSBtnListener smsBtnListener) {
		this.smsBtnListener = smsBtnListener;
	}

	public void setPassWordSettingTask(BaseTask task) {
		this.passWordSettingTask = task;
	}

	private void sendCode() {
		if (smsBtnListener != null) {
			smsBtnListener.onClick();
		}
		if (passWordSettingTask == null || passWordSettingTask.getStatus() != AsyncTask.Status.PENDING) {
			return;
		}
		setEnabled(false);
		passWordSettingTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				boolean ok = !AyResponseTool.hasError(result);
				if (smsBtnListener != null) {
					smsBtnListener.checkUser(ok);
				}
				if (ok) {
					startCountDown();
				} else {
					setEnabled(true);
				}
			}

			@Override
			public void onFailed(String result) {
				setEnabled(true);
			}
		});
		passWordSettingTask.execute();
	}

	private void startCountDown() {
		normalText = getText();
		timer = new CountDownTimer(COUNT_SECONDS * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				setText((millisUntilFinished + 999) / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				setText(normalText);
				setEnabled(true);
				if (smsBtnListener != null) {
					smsBtnListener.checkOver();
				}
			}
		};
		timer.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			setText(normalText);
			setEnabled(true);
		}
		super.onDetachedFromWindow();
	}
}
