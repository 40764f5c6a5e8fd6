/*
 * Toggle built on CompoundButton: the constructor makes it clickable so a click flips its state,
 * and onDraw paints a square thumb as tall as the view, at the right edge when checked and at the
 * left otherwise.
 */
package com.talbevel.inshare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.talbevel.inshare.R;

/**
 * 开关：点一下切换选中状态；底图switch_bottom按选中变色，圆钮switch_icon开时在右边、关时在左边
 */
public class SwitchButton extends CompoundButton {

	private Drawable thumb;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setBackgroundResource(R.drawable.switch_bottom);
		thumb = context.getResources().getDrawable(R.drawable.switch_icon);
	}

	/** 设为开，会通知OnCheckedChangeListener */
	public void setTrue() {
		setChecked(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a checked 120x50 view draws its thumb from x 70 to 120.
		int size = getHeight();
		int left = isChecked() ? getWidth() - size : 0;
		thumb.setBounds(left, 0, left + size, size);
		thumb.draw(canvas);
	}
}
