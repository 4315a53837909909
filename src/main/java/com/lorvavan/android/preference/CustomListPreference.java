/*
 * A list preference whose row title wraps onto several lines at 18 sp instead of being cut to one
 * line. The constructors only forward to ListPreference, and all the work happens in
 * onBindViewHolder after the base class has bound the row.
 */
package com.lorvavan.android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

public class CustomListPreference
extends ListPreference
{
	public CustomListPreference(Context context)
	{
		super(context);
	}

	public CustomListPreference(Context context, AttributeSet attrs) {super(context, attrs);}

	public CustomListPreference(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);}

	public CustomListPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{super(context, attrs, defStyle, defStyleRes);}

	@Override
	public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder)
	{
		// The base bind runs first so the title already holds its text before its look is changed.
		super.onBindViewHolder(preferenceViewHolder);
		final TextView textViewPreferenceTitle =
				(AppCompatTextView)preferenceViewHolder.findViewById(android.R.id.title);
		if (textViewPreferenceTitle != null)
		{
			// Setting the title to multiple lines
			textViewPreferenceTitle.setSingleLine(false);
			// Setting textSize of title
			textViewPreferenceTitle.setTextSize(18);
		}
	}
}
