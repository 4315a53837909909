/*
 * A list preference whose title may span several lines at 18 sp. The four constructors forward
 * unchanged to ListPreference, so XML attributes and styles work as they do for the base class.
 */
package com.lorvavan.android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

public class MultilineTitleListPreference
extends ListPreference
{
	public MultilineTitleListPreference(Context context)
	{
		super(context);
	}

	public MultilineTitleListPreference(Context context, AttributeSet attrs) {super(context, attrs);}

	public MultilineTitleListPreference(Context context, AttributeSet attrs, int defStyle)
	{super(context, attrs, defStyle);}

	public MultilineTitleListPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{super(context, attrs, defStyle, defStyleRes);}

	@Override
	public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder)
	{
		// This is called for every bind, including recycled rows.
		super.onBindViewHolder(preferenceViewHolder);
		final TextView textViewPreferenceTitle =
				(AppCompatTextView)preferenceViewHolder.findViewById(android.R.id.title);
		// The title is null when the row layout has no android.R.id.title view; in that case the
		// row is left as the base class bound it.
		if (textViewPreferenceTitle != null)
		{
			// Setting the title to multiple lines
			textViewPreferenceTitle.setSingleLine(false);
			// Setting textSize of title
			textViewPreferenceTitle.setTextSize(18);
		}
	}
}
