/*
 * Draws 27 index letters in equal-height cells down the view and reports, through the listener,
 * the letter under a pressing or dragging finger. onDraw and dispatchTouchEvent split the height
 * the same way, so each drawn letter lines up with its touch zone.
 */
package com.talbevel.inshare.contactlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母条：手指按下或滑过某个字母时回调这个字母。"!"是影享用户那一组
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] letters = { "!", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the last reported cell, or -1 when no finger is down. A drag therefore reports only
	 * when the cell changes, and the first touch always reports.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / letters.length;
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < letters.length; i++) {
			// Text is centred horizontally. For a height of 540, each cell is 20 high and the text
			// size is 14, so "A" (i = 1) sits on baseline 36 inside its 20–40 cell.
			canvas.drawText(letters[i], getWidth() / 2f, singleHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// 按在第几个字母上，例如高540、27个字母时y=30是第2个"A"
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			return true;
		}
		setBackgroundColor(0x22000000);
		// Casting truncates toward zero, so a y just above the top still maps to 0 ("!"). A y past
		// the bottom gives 27 or more and is dropped.
		if (index != choose && index >= 0 && index < letters.length) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
			}
		}
		// Every event is consumed, so the view keeps receiving the moves of a drag that started on
		// it.
		return true;
	}
}
