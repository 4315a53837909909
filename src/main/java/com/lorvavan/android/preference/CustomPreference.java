/*
 * A plain preference with one constructor for inflation from XML, whose title is restyled on each
 * bind to wrap over several lines at 18 sp.
 */
package com.lorvavan.android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class CustomPreference
extends Preference
{
	public CustomPreference(Context context, AttributeSet attrs) {super(context, attrs);}

	@Override
	public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder)
	{
		super.onBindViewHolder(preferenceViewHolder);
		// The cast needs the title view to be an AppCompatTextView or missing; any other TextView
		// type would throw ClassCastException.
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
