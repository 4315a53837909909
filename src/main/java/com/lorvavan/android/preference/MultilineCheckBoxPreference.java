/*
 * A checkbox preference whose title wraps at 18 sp and whose box is tinted black when unchecked
 * and blue when checked. onBindViewHolder lets CheckBoxPreference bind the row, restyles the
 * title, then hands the checkbox to applyCheckBoxTint. That method builds a two-state color list
 * and applies it through the compat or the framework call, depending on the API level.
 */
package com.lorvavan.android.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.CompoundButtonCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

public class MultilineCheckBoxPreference
extends CheckBoxPreference
{
	public MultilineCheckBoxPreference(Context context)
	{
		super(context);
	}

	public MultilineCheckBoxPreference(Context context, AttributeSet attrs) {super(context, attrs);}

	public MultilineCheckBoxPreference(Context context, AttributeSet attrs, int defStyle)
	{super(context, attrs, defStyle);}

	public MultilineCheckBoxPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{super(context, attrs, defStyle, defStyleRes);}

	private void applyCheckBoxTint(AppCompatCheckBox checkBox, int colorUnchecked, int colorChecked)
	{
		// State specs are matched in order. A checked box fails the first spec, which demands that
		// the state be absent, so it takes colorChecked from the second spec, which is Color.BLUE
		// here.
		final ColorStateList colorStateList = new ColorStateList(
				new int[][]
						{
								new int[] { -android.R.attr.state_checked },
								new int[] { android.R.attr.state_checked }
						},
				new int[]
						{
								colorUnchecked,
								colorChecked
						} );

		// setButtonTintList exists on CompoundButton only from API 21, so older devices go through
		// CompoundButtonCompat.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
		}
		else
		{
			checkBox.setButtonTintList(colorStateList);
		}
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder)
	{
		super.onBindViewHolder(preferenceViewHolder);
		final TextView textViewPreferenceTitle =
				(AppCompatTextView)preferenceViewHolder.findViewById(android.R.id.title);
		if(textViewPreferenceTitle != null)
		{
			// Setting the title to multiple lines
			textViewPreferenceTitle.setSingleLine(false);
			// Setting textSize of title
			textViewPreferenceTitle.setTextSize(18);
		}
		final AppCompatCheckBox checkBox =
				(AppCompatCheckBox)preferenceViewHolder.findViewById(android.R.id.checkbox);
		if(checkBox != null)
		{
			applyCheckBoxTint(checkBox, Color.BLACK, Color.BLUE);
		}
	}
}
