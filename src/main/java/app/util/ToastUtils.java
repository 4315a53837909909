/*
 * Static helpers that build an Android toast and show it at once, with text either from the
 * success or error string resource or from the caller; some center it on screen, others keep the
 * platform's default position.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lorvavan.flashcards.pro.R;

public class ToastUtils {

	public static void showSuccessToast(Context context){
		// The text is read from the context's resources on every call, so the context must not be
		// null.
		Toast toast = Toast.makeText(context, context.getResources().getString(R.string.success), Toast.LENGTH_LONG);
		// Gravity.CENTER with zero x and y offsets puts the toast in the middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showShortSuccessToast(Context context){
		Toast.makeText(context, context.getResources().getString(R.string.success), Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context context, String toastText){
		Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
	}

	public static void showErrorToast(Context context){
		String text = context.getResources().getString(R.string.sorry_an_error_has_occurred);
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showShortErrorToast(Context context){
		String text = context.getResources().getString(R.string.sorry_an_error_has_occurred);
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showCenteredToast(Context context, String toastText){
		Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showShortMessageToast(Context context, String toastText){
		Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
	}

	public static void showCenteredShortToast(Context context, String toastText){
		// LENGTH_SHORT here, while showCenteredToast keeps its centered toast up for LENGTH_LONG.
		Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
