package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ScreenUtils {


    /**
     * Extracts the adjust part of a SOFT_INPUT flag and logs its name.
     * @param softInputMode A Soft Input flag as returned to you by getter methods.
     * @return The adjust mode bits of the flag.
     */
    private static int describeSoftInputMode(int softInputMode) {
        // Only the adjust bits are kept; the state bits are dropped so callers can OR in a new
        // state.
        final int mode = softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        String data = "";

        switch (mode) {
            case WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED:
                data = "SOFT_INPUT_ADJUST_UNSPECIFIED";
                break;
            case WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE:
                data = "SOFT_INPUT_ADJUST_RESIZE";
                break;
            case WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN:
                data = "SOFT_INPUT_ADJUST_PAN";
                break;
            case WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING:
                data = "SOFT_INPUT_ADJUST_NOTHING";
                break;
        }

        // The mode is returned either way; the name is only logged for the four known values.
        if (data != "") {
            Logger.logDebug(data);
            return mode;
        } else {
            return mode;
        }
    }

    /**
     * Maps the current display rotation to a screen orientation constant.
     *
     * @return The matching ActivityInfo screen orientation or -1 on error.
     */
    public static final int getRotationCode(Activity context) {
        Display mDisplay;
        try {
            mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = mDisplay.getRotation();
            // -1 is returned for a rotation outside the four Surface constants.
            int orientationFinal = -1;
            if (rotation == Surface.ROTATION_0) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (rotation == Surface.ROTATION_180) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            if (rotation == Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (rotation == Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }

            return orientationFinal;
        } catch (Exception e) {
            Logger.logError(e);
            return -1;
        }
    }


    public static void requestFocusShowKeyboard(EditText editText, Activity activity) {
        Logger.logDebug("Calling requestFocusAndShowSoftKeyboardAndMoveCursorToTheEndWhileKeepingAdjustModeUsualWay");
        if(editText == null) {
            return;
        }

        try {
            // The window's current soft input mode is read before focusing so its adjust bits can
            // be kept.
            int currentAdjustMode = activity.getWindow().getAttributes().softInputMode;

            if (editText.requestFocus()) {
                // The new state replaces the old state bits while the existing adjust mode is
                // kept.
                int keepCurrentAdjustModeWhileSettingStateAlwaysVisible = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                        describeSoftInputMode(currentAdjustMode);

                activity.getWindow().setSoftInputMode(keepCurrentAdjustModeWhileSettingStateAlwaysVisible);

                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputMethodManager != null) {
                    // SHOW_IMPLICIT is a hint only; the keyboard may stay hidden.
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                // The cursor is moved after the keyboard request, to the end of the existing text.
                editText.setSelection(editText.getText().length()); // Move cursor to the end

            } else {
                Logger.logDebug("requestFocus() returned FALSE because the View is not focusable or not focusable in touch mode");
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }


    /**
     * Sets the height of a ListView to the total height of all its items.
     *
     * @param listView The listview whose height you want to set.
     */
    public static void setListViewHeight(ListView listView) {
        try {
            ListAdapter listAdapterLocal = listView.getAdapter();
            if (listAdapterLocal == null) return;

            // The list width is passed with UNSPECIFIED mode, so items are measured without a
            // width limit.
            int desiredWidth = android.view.View.MeasureSpec.makeMeasureSpec(listView.getWidth(), android.view.View.MeasureSpec.UNSPECIFIED);

            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < listAdapterLocal.getCount(); i++) {
                // The previous item view is passed back for reuse, so the adapter can recycle one
                // view for all items.
                view = listAdapterLocal.getView(i, view, listView);
                // Only the first view gets layout params; a recycled view keeps them for later
                // items.
                if (i == 0)
                    view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                view.measure(desiredWidth, android.view.View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }

            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // Dividers only sit between items: 4 items of 50 px with a 2 px divider give 200 + 3*2
            // = 206. An empty adapter gives 0.
            layoutParams.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapterLocal.getCount() - 1));
            listView.setLayoutParams(layoutParams);
            listView.requestLayout();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    public static Integer getTextColorPrimary(Activity activity) {
        if (activity == null) {
            return null;
        } else {
            TypedArray ta = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary });
            // Black is the fallback when the theme has no textColorPrimary.
            int textColorPrimary = ta.getColor(0, Color.BLACK);
            ta.recycle();
            return textColorPrimary;
        }
    }


    public static void requestFocusHideKeyboard(EditText editText, Activity activity) {
        Logger.logDebug("Calling requestFocusButDoNotShowSoftKeyboardAndMoveCursorToTheEndWhileKeepingAdjustModeUsualWay");
        if(editText == null) {
            return;
        }

        try {
            int currentAdjustMode = activity.getWindow().getAttributes().softInputMode;

            if (editText.requestFocus()) {
                // Same as requestFocusShowKeyboard, but the state is set to hidden and the adjust
                // bits are kept.
                int keepCurrentAdjustModeWhileSettingStateHidden = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        describeSoftInputMode(currentAdjustMode);

                activity.getWindow().setSoftInputMode(keepCurrentAdjustModeWhileSettingStateHidden);

                editText.setSelection(editText.getText().length());
            } else {
                Logger.logDebug("requestFocus() returned FALSE because the View is not focusable or not focusable in touch mode");
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }


	/**
	 * Hide keyboard from current screen.
	 * 
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity) {
		if(activity == null) {
			return;
		}

		// With no focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		View currentFocus = activity.getCurrentFocus();
		if (currentFocus != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
		}
	}


    /**
     * Locks the current orientation.
     * Notes: Locks the screen to the orientation matching the current display rotation.
     *
     * @param activity The Activity which window should be locked to the current orientation.
     */
    public static void lockOrientationToRotation(Activity activity) {
        try {
            Display mDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = mDisplay.getRotation();

            // The rotation maps to the same constants as getRotationCode; an unknown rotation
            // leaves the orientation unchanged.
            if (rotation == Surface.ROTATION_0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (rotation == Surface.ROTATION_180) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }



            if (rotation == Surface.ROTATION_90) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (rotation == Surface.ROTATION_270) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    /**
     * Lets the window of the activity take touches again.
     */
    public static void enableTouch(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Makes the window of the activity ignore touches (e.g. while a background task runs).
     */
    public static void disableTouch(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Prepares the screen for a background task: the keyboard of a closed input dialog is hidden.
     */
    public static void prepareForBackgroundTask(Activity activity) {
        hideKeyboard(activity);
    }


	/**
	 * Unlocks the current orientation, letting the sensor decide it.
	 * 
	 * @param activity The Activity which window should be allowed to rotate.
	 */
	public static void unlockOrientation(Activity activity) {
        try {
		    // SENSOR lets the device sensor choose any of the four orientations.
		    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
	
	
}
