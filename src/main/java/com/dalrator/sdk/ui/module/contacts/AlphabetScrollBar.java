package com.dalrator.sdk.ui.module.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical bar of group titles (one letter or word per row) at the side of a list. Touching or
 * dragging over it reports the title under the finger and shows it in the notice TextView until
 * the finger lifts.
 */
public class AlphabetScrollBar extends View {

	public interface OnTouchBarListener {
		void onTouch(String str);
	}

	private List<String> mAlphabet = new ArrayList<String>();
	private OnTouchBarListener listener;
	private TextView noticeView;
	private int touchIndex = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AlphabetScrollBar(Context context) {
		super(context);
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBarListener(OnTouchBarListener listener) {
		this.listener = listener;
	}

	public void setTextView(TextView noticeView) {
		this.noticeView = noticeView;
	}

	/**
	 * The bar shows the titles of the given group items, in their order.
	 */
	public void setMAlphabet(List<Item> items) {
		mAlphabet = new ArrayList<String>();
		for (Item item : items) {
			mAlphabet.add(item.getTitle());
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = mAlphabet.size();
		if (size == 0) {
			return;
		}
		float rowHeight = (float) getHeight() / size;
		paint.setTextSize(Math.min(rowHeight * 0.7f, getWidth() * 0.6f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < size; i++) {
			paint.setColor(i == touchIndex ? Color.RED : Color.DKGRAY);
			canvas.drawText(mAlphabet.get(i), getWidth() / 2f, rowHeight * i + rowHeight * 0.75f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int size = mAlphabet.size();
		if (size == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int index = (int) (event.getY() / getHeight() * size);
			index = Math.max(0, Math.min(size - 1, index));
			if (index != touchIndex) {
				touchIndex = index;
				String str = mAlphabet.get(index);
				if (noticeView != null) {
					noticeView.setText(str);
					noticeView.setVisibility(View.VISIBLE);
				}
				if (listener != null) {
					listener.onTouch(str);
				}
				invalidate();
			}
			return true;
		default:
			touchIndex = -1;
			if (noticeView != null) {
				noticeView.setVisibility(View.GONE);
			}
			invalidate();
			return true;
		}
	}
}
