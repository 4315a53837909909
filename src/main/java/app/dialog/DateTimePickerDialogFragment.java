/*
 * Lets the user pick a date and, optionally, a 12-hour time with AM/PM, using text fields with up
 * and down buttons, then reports the result to a listener on OK or Cancel. The constructor puts
 * the initial values in the selected* fields, and onCreateDialog writes them into the EditTexts.
 * Each field's TextWatcher clamps its text and copies the parsed value back into the matching
 * selected* field. After each change, updateOkState enables OK only when every field has text and
 * month and day are non-zero. The instance is retained and closes itself when it is rebuilt from
 * saved state.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.Logger;

import com.lorvavan.flashcards.pro.R;

public final class DateTimePickerDialogFragment extends DialogFragment {
    /**
     * Cancel passes -1 for all five numbers, and OK without the time part passes -1 for hour and
     * minute; amPm is passed in every case.
     */
    public interface OnDateTimeSetListener {
        public abstract void onDateTimeSet(String tag, DateTimeButton button, int year, int month,
                                           int day, int hour, int minute, Meridiem amPm);
    }

    /**
     * Stores the initial values without range checks; initialAmPm must be non-null because
     * onCreateDialog calls toString on it.
     */
    @SuppressLint("ValidFragment")
    public DateTimePickerDialogFragment(String title, boolean showTimePart, int initialYear,
                                        int initialMonth, int initialDay, int initialHour,
                                        int initialMinute, Meridiem initialAmPm, OnDateTimeSetListener listener) {
        this.title = title;
        this.showTimePart = showTimePart;
        this.selectedYear = initialYear;
        this.selectedMonth = initialMonth;
        this.selectedDay = initialDay;
        this.selectedHour = initialHour;
        this.selectedMinute = initialMinute;
        this.amPm = initialAmPm;
        this.listener = listener;
    }

    /** Used by the system to restore the fragment after the process died; it then closes at once. */
    public DateTimePickerDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
        // Retaining keeps the listener and the selected values through a rotation, which the
        // no-argument constructor could not rebuild.
        setRetainInstance(true);
        // A retained instance is created once; with saved state it is a new one without its values.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hiding the time table leaves the hour and minute fields holding their initial text, so
        // they still count in updateOkState's empty check.
        if (showTimePart == false) {
            timePartLayout.setVisibility(View.GONE);
        }

        // The watchers are attached only after the initial texts are set, so this is the first
        // time OK is enabled or disabled. The positive button can be looked up only once the
        // dialog is shown.
        updateOkState();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Keep the retained dialog from being dismissed when its view is destroyed
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The parent is null because the AlertDialog provides the container through setView.
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null);

        yearUpButton = (ImageButton) dialogLayout.findViewById(R.id.dialogDateTimePickerImageButtonYearUp);
        monthUpButton = (ImageButton) dialogLayout.findViewById(R.id.dialogDateTimePickerImageButtonMonthUp);
        dayUpButton = (ImageButton) dialogLayout.findViewById(R.id.dialogDateTimePickerImageButtonDayUp);

        yearField = (EditText) dialogLayout.findViewById(R.id.dialogDateTimePickerEditTextYear);
        monthField = (EditText) dialogLayout.findViewById(R.id.dialogDateTimePickerEditTextMonth);
        dayField = (EditText) dialogLayout.findViewById(R.id.dialogDateTimePickerEditTextDay);

        yearDownButton = (ImageButton) dialogLayout.findViewById(R.id.dialogDateTimePickerImageButtonYearDown);
        monthDownButton = (ImageButton) dialogLayout.findViewById(R.id.dialogDateTimePickerImageButtonMonthDown);
        dayDownButton = (ImageButton) dialogLayout.findViewById(R.id.dialogDateTimePickerImageButtonDayDown);

        // The table that onStart hides when showTimePart is false.
        timePartLayout = (TableLayout) dialogLayout.findViewById(R.id.dialogDateTimePickerTableLayoutTimePart);

        hourUpButton = (ImageButton) dialogLayout.findViewById(R.id.dialogDateTimePickerImageButtonHourUp);
        minuteUpButton = (ImageButton) dialogLayout.findViewById(R.id.dialogDateTimePickerImageButtonMinuteUp);
        amPmUpButton = (ImageButton) dialogLayout.findViewById(R.id.dialogDateTimePickerImageButtonAmPmUp);

        hourField = (EditText) dialogLayout.findViewById(R.id.dialogDateTimePickerEditTextHour);
        minuteField = (EditText) dialogLayout.findViewById(R.id.dialogDateTimePickerEditTextMinute);
        amPmText = (TextView) dialogLayout.findViewById(R.id.dialogDateTimePickerTextViewAmPm);
        hourDownButton = (ImageButton) dialogLayout.findViewById(R.id.dialogDateTimePickerImageButtonHourDown);
        minuteDownButton = (ImageButton) dialogLayout.findViewById(R.id.dialogDateTimePickerImageButtonMinuteDown);
        amPmDownButton = (ImageButton) dialogLayout.findViewById(R.id.dialogDateTimePickerImageButtonAmPmDown);

        // These setText calls run before any TextWatcher is attached, so out-of-range initial
        // values are shown as they are.
        yearField.setText("" + selectedYear);
        monthField.setText("" + selectedMonth);
        dayField.setText("" + selectedDay);

        hourField.setText("" + selectedHour);
        minuteField.setText("" + selectedMinute);
        amPmText.setText("" + amPm.toString());

        yearUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each up button raises its field by one up to a ceiling. The setText inside
                // incrementField fires that field's watcher, which updates the selected value.
                incrementField(yearField, 9999);
            }
        });

        monthUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                incrementField(monthField, 12);
            }
        });

        dayUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The day ceiling follows the current year and month text. For example, year 2024
                // with month 2 gives 29, so pressing up on 29 changes nothing.
                int daysInSelectedMonth = daysInMonth(readYear(), readMonth());
                incrementField(dayField, daysInSelectedMonth);
            }
        });

        yearField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do here
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A year change can make a leap day invalid: with month 2 and year 2023, day 29 is
                // set back to 28. The setText re-enters the day watcher, which then finds the day
                // in range.
                selectedYear = readYear();

                int daysInSelectedMonth = daysInMonth(readYear(), readMonth());
                if (readDay() > daysInSelectedMonth) {
                    selectedDay = daysInSelectedMonth;
                    dayField.setText("" + daysInSelectedMonth);
                }

                updateOkState();
            }
        });

        monthField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do here
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectedMonth = readMonth();
                // Text of 13 or more becomes 12. That setText re-enters this watcher, which runs
                // fully with 12 before this call goes on.
                if (readMonth() > 12) {
                    selectedMonth = 12;
                    monthField.setText("" + 12);
                }

                // The month is read again after any clamping, so month 4 with day 31 sets the day
                // to 30.
                int daysInSelectedMonth = daysInMonth(readYear(), readMonth());
                if (readDay() > daysInSelectedMonth) {
                    selectedDay = daysInSelectedMonth;
                    dayField.setText("" + daysInSelectedMonth);
                }

                updateOkState();
            }
        });

        dayField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do here
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text gives 0 here, which no ceiling catches; hasZeroField
                // and hasEmptyField keep OK disabled instead.
                selectedDay = readDay();

                int daysInSelectedMonth = daysInMonth(readYear(), readMonth());
                if (readDay() > daysInSelectedMonth) {
                    selectedDay = daysInSelectedMonth;
                    dayField.setText("" + daysInSelectedMonth);
                }

                updateOkState();
            }
        });

        yearDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Down floors are 0 for the year, 1 for month and day, and 0 for hour and minute.
                decrementField(yearField, 0);
            }
        });

        monthDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                decrementField(monthField, 1);
            }
        });

        dayDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                decrementField(dayField, 1);
            }
        });

        hourUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hours go up to 12 and minutes up to 59; the hour and minute watchers then apply
                // the 12:00 limit.
                incrementField(hourField, 12);
            }
        });

        minuteUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                incrementField(minuteField, 59);
            }
        });

        amPmUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The up arrow always sets AM and the down arrow always sets PM, with no toggling;
                // the amPmText watcher turns the text into the amPm value.
                amPmText.setText("AM");
            }
        });

        hourField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do here
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectedHour = readHour();
                // Hours above 12 become 12, and hour 12 forces the minutes to 0, so 12:00 is the
                // latest time kept. For example, typing 15 gives 12 and 0. The nested setText
                // calls re-enter both watchers, which then find nothing to change.
                if (readHour() > 12) {
                    selectedHour = 12;
                    hourField.setText("12");
                    selectedMinute = 0;
                    minuteField.setText("0");
                } else if (readHour() == 12) {
                    selectedMinute = 0;
                    minuteField.setText("0");
                }

                updateOkState();
            }
        });

        minuteField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do here
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectedMinute = readMinute();
                if (readMinute() > 59) {
                    selectedMinute = 59;
                    minuteField.setText("59");
                }
                // With hour 12, any non-zero minute drops the hour to 11, so typing 30 gives
                // 11:30. The 11 re-enters the hour watcher, which leaves the minutes as they are.
                if (readHour() == 12 && readMinute() > 0) {
                    selectedHour = 11;
                    hourField.setText("11");
                }

                updateOkState();
            }
        });

        amPmText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do here
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {
                // readAmPm returns PM for any text other than AM, ignoring case and spaces. The
                // comparison also maps a null result from it to PM, so amPm never becomes null
                // here.
                amPm = readAmPm() == Meridiem.AM ? Meridiem.AM : Meridiem.PM;
            }
        });

        amPmDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                amPmText.setText("PM");
            }
        });

        hourDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                decrementField(hourField, 0);
            }
        });

        minuteDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                decrementField(minuteField, 0);
            }
        });

        builder.setView(dialogLayout);
        builder.setTitle(title);

        // Cancel reads no fields; the listener gets amPm as it currently stands.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.onDateTimeSet(getTag(), DateTimeButton.BUTTON_CANCEL,
                        -1, -1, -1, -1, -1, amPm);
                dismiss();
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The selected* values hold the last parsed text, 0 for empty, but OK cannot be
                // pressed while a field is empty or the month or day is 0.
                if (showTimePart) {
                    listener.onDateTimeSet(getTag(), DateTimeButton.BUTTON_OK,
                            selectedYear, selectedMonth, selectedDay,
                            selectedHour, selectedMinute, amPm);
                } else {
                    listener.onDateTimeSet(getTag(), DateTimeButton.BUTTON_OK,
                            selectedYear, selectedMonth, selectedDay, -1, -1, amPm);
                }
                dismiss();
            }
        });

        // Kept in a field so enablePositiveButton and disablePositiveButton can look up the OK
        // button.
        dialog = builder.create();
        return dialog;
    }

    public enum DateTimeButton { BUTTON_CANCEL, BUTTON_OK }
    public enum Meridiem { AM, PM }

    private TextView amPmText;
    private String title;
    private AlertDialog dialog;
    private boolean showTimePart;
    private EditText dayField;
    private ImageButton dayDownButton;
    private ImageButton dayUpButton;
    private EditText hourField;
    private ImageButton hourDownButton;
    private ImageButton hourUpButton;
    private ImageButton amPmDownButton;
    private ImageButton amPmUpButton;
    private EditText minuteField;
    private ImageButton minuteDownButton;
    private ImageButton minuteUpButton;
    private EditText monthField;
    private ImageButton monthDownButton;
    private ImageButton monthUpButton;
    private EditText yearField;
    private ImageButton yearDownButton;
    private ImageButton yearUpButton;
    /**
     * The selected* fields are what OK reports; the watchers keep each one equal to its field's
     * parsed, clamped text.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int selectedHour;
    private int selectedMinute;
    private Meridiem amPm;
    private OnDateTimeSetListener listener;
    private TableLayout timePartLayout;

    /**
     * Here any year divisible by 4 counts as a leap year. An unknown month, including 0 from empty
     * text, gives 31, so a day is kept while the month is retyped.
     */
    private int daysInMonth(int year, int month) {
        int isLeapYear;

        // For example, 2024 % 4 is 0, so February gets 29 days; 2023 gives 28.
        if (year % 4 == 0) {
            isLeapYear = 1;
        } else {
            isLeapYear = 0;
        }

        if (month == 1) {
            return 31;
        } else if (month == 2 && isLeapYear == 1) {
            return 29;
        } else if (month == 2 && isLeapYear == 0) {
            return 28;
        } else if (month == 3) {
            return 31;
        } else if (month == 4) {
            return 30;
        } else if (month == 5) {
            return 31;
        } else if (month == 6) {
            return 30;
        } else if (month == 7) {
            return 31;
        } else if (month == 8) {
            return 31;
        } else if (month == 9) {
            return 30;
        } else if (month == 10) {
            return 31;
        } else if (month == 11) {
            return 30;
        } else if (month == 12) {
            return 31;
        } else {
            return 31;
        }
    }

    /**
     * Lowers the field by one and writes it back, except at or below minimum, where it returns
     * without change; empty text becomes 1. For example, with minimum 1, text 1 stays and 5
     * becomes 4. Text that is not an integer makes parseInt throw out of this method.
     */
    private void decrementField(EditText field, int minimum) {
        String valueToUse;
        if (field.getText().toString().trim().isEmpty()) {
            valueToUse = "" + 1;
        } else {
            int value = Integer.parseInt(field.getText().toString().trim());
            if (value <= minimum) {
                return;
            }
            value--;
            valueToUse = "" + value;
        }
        field.setText(valueToUse);
    }

    /**
     * Mirrors decrementField: empty text becomes 1, a value at or above maximum stays, otherwise
     * it goes up by one. For example, month 12 with maximum 12 stays 12.
     */
    private void incrementField(EditText field, int maximum) {
        String valueToUse;
        if (field.getText().toString().trim().isEmpty()) {
            valueToUse = "" + 1;
        } else {
            int value = Integer.parseInt(field.getText().toString().trim());
            if (value >= maximum) {
                return;
            }
            value++;
            valueToUse = "" + value;
        }
        field.setText(valueToUse);
    }

    /**
     * The try covers a dialog or button that is still null; that case is only logged and the
     * button is left as it was.
     */
    private void disablePositiveButton() {
        try {
            Button pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            pos.setEnabled(false);
        } catch (Exception e1) {
            Logger.logError(e1);
        }
    }

    private void enablePositiveButton() {
        try {
            Button pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            pos.setEnabled(true);
        } catch (Exception e1) {
            Logger.logError(e1);
        }
    }

    /**
     * Compares the upper-cased, trimmed text with AM; any other text, including empty, counts as
     * PM. Null comes back only if reading the text throws.
     */
    private Meridiem readAmPm() {
        try {
            if (amPmText.getText().toString().toUpperCase().trim().equals(Meridiem.AM.toString())) {
                return Meridiem.AM;
            } else {
                return Meridiem.PM;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void updateOkState() {
        if (hasEmptyField() == true || hasZeroField() == true) {
            disablePositiveButton();
        } else {
            enablePositiveButton();
        }
    }

    /**
     * Checks the hour and minute fields even when the time part is hidden.
     */
    private boolean hasEmptyField() {
        if (yearField.getText().toString().trim().isEmpty()) {
            return true;
        }
        if (monthField.getText().toString().trim().isEmpty()) {
            return true;
        }
        if (dayField.getText().toString().trim().isEmpty()) {
            return true;
        }
        if (hourField.getText().toString().trim().isEmpty()) {
            return true;
        }
        if (minuteField.getText().toString().trim().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * A month or day that does not parse, such as empty text, also counts as zero and is logged,
     * so OK stays off. Year, hour and minute may be 0.
     */
    private boolean hasZeroField() {
        try {
            int month = Integer.parseInt(monthField.getText().toString().trim());
            if (month == 0) {
                return true;
            }
            int day = Integer.parseInt(dayField.getText().toString().trim());
            if (day == 0) {
                return true;
            }
        } catch (Exception e1) {
            Logger.logError(e1);
            return true;
        }
        return false;
    }

    /**
     * Like the other read* helpers, it turns empty or non-numeric text into 0. The watchers and
     * daysInMonth then treat that 0 as an unknown value.
     */
    int readDay() {
        try {
            return Integer.parseInt("" + dayField.getText().toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    int readHour() {
        try {
            return Integer.parseInt("" + hourField.getText().toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    int readMinute() {
        try {
            return Integer.parseInt("" + minuteField.getText().toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    int readMonth() {
        try {
            return Integer.parseInt("" + monthField.getText().toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    int readYear() {
        try {
            return Integer.parseInt("" + yearField.getText().toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
