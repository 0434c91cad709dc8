package com.ixmeno.wifipassgen.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text so that the whole text fits its width on one line, down to
 * MIN_TEXT_SIZE_SP, and grows back to the layout's size for shorter text.
 */
public class AutofitTextView extends TextView
{
	private static final float MIN_TEXT_SIZE_SP = 8;

	private final float mMaxTextSize;
	private final float mMinTextSize;

	public AutofitTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mMaxTextSize = getTextSize();
		mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
	}

	private void refit(int width)
	{
		int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Called from TextView's own constructor too, before the sizes are known.
		if (available <= 0 || mMaxTextSize <= 0) return;

		String text = getText().toString();
		TextPaint paint = new TextPaint(getPaint());
		float size = mMaxTextSize;
		paint.setTextSize(size);
		while (size > mMinTextSize && paint.measureText(text) > available)
		{
			size = Math.max(mMinTextSize, size - 1);
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) refit(w);
	}
}
