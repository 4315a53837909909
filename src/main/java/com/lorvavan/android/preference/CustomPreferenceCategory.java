/*
 * A preference category header drawn in blue, at 18 sp, in capitals and allowed to wrap. The
 * constructors just forward to PreferenceCategory, and onBindViewHolder restyles the title the
 * base class has just bound.
 */
package com.lorvavan.android.preference;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

public class CustomPreferenceCategory
extends PreferenceCategory
{
	public CustomPreferenceCategory(Context context) {super(context);}

	public CustomPreferenceCategory(Context context, AttributeSet attrs) {super(context, attrs);}

	public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyle)
	{super(context, attrs, defStyle);}

	public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{super(context, attrs, defStyle, defStyleRes);}

	@Override
	public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder)
	{
		// This runs on every bind, so recycled rows get the same styling again.
		super.onBindViewHolder(preferenceViewHolder);
		final TextView textViewPreferenceCategory =
				(AppCompatTextView)preferenceViewHolder.findViewById(android.R.id.title);
		if (textViewPreferenceCategory != null)
		{
			// Setting the text color of preferenceCategory
			textViewPreferenceCategory.setTextColor(Color.BLUE);
			// Setting textSize of preferenceCategory
			textViewPreferenceCategory.setTextSize(18);
			textViewPreferenceCategory.setSingleLine(false);
			// All caps only changes how the title is shown; the stored title text keeps its case.
			textViewPreferenceCategory.setAllCaps(true);
		}
	}
}
