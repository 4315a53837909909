/*
 * Shows an image from the app's assets in a full-screen dialog whose scroll container takes the
 * user's chosen background colour. onCreate inflates the layout, sizes the window and finds the
 * views, and onStart loads the image each time the dialog starts. Every window focus change reads
 * the colour preference again and reapplies it.
 */
package app.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.preference.PreferenceManager;

import app.util.Logger;
import app.util.ScreenUtils;

import com.lorvavan.flashcards.pro.R;

import java.io.InputStream;

public class ImageDialog extends AppCompatDialog {
	public interface ImageDialogCallback { }
	private Resources resources;
	private Activity activity;
	private ScrollView rootView;
	private ImageView imageView;
	private String assetPath;

	/**
	 * assetPath is relative to the assets folder, as AssetManager.open expects.
	 */
	public ImageDialog(Activity activity, String assetPath, boolean cancelable, ImageDialogCallback callback) {
		super(activity);
		this.activity = activity;
		this.assetPath = assetPath;
		setCancelable(cancelable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_show_image);
		resources = activity.getResources();
        // Makes the window fill the screen instead of wrapping the image.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        rootView = (ScrollView) findViewById(R.id.dialogShowImageScrollViewRoot);
		imageView = (ImageView) findViewById(R.id.dialogShowImageImageViewImage);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.logDebug("Determined current screen orientation: " + ScreenUtils.getRotationCode(activity));
        loadImage();
	}

	/**
	 * Decodes the asset with Drawable.createFromStream, and the finally block closes the stream
	 * even if decoding fails. Any Throwable, including an out-of-memory error, is logged, and the
	 * image view keeps its earlier content.
	 */
	private void loadImage() {
		try {
			AssetManager assetManager = activity.getAssets();
			InputStream inputStream = assetManager.open(assetPath);
			try {
				Drawable drawable = Drawable.createFromStream(inputStream, null);
				imageView.setImageDrawable(drawable);
			} finally {
				inputStream.close();
			}
		} catch (Throwable e) {
			Logger.logError(e);
			Logger.logDebug("Error loading image: " + e.getClass().getSimpleName());
		}
	}

	/**
	 * Returns early until onCreate has set resources. The preference string picks one of six
	 * colour resources, defaulting to "1"; any other value leaves the background unchanged, and
	 * failures are only logged.
	 */
	private void applyBackgroundColor() {
		try {
			if (resources == null) {
				return;
			}
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
			String backgroundColor = p.getString("KEY_BACKGROUND_COLOR", "1");
			if (backgroundColor.equalsIgnoreCase("1")) {
				rootView.setBackgroundColor(resources.getColor(R.color.color_default_background_01));
			} else if (backgroundColor.equalsIgnoreCase("2")) {
				rootView.setBackgroundColor(resources.getColor(R.color.color_default_background_02));
			} else if (backgroundColor.equalsIgnoreCase("3")) {
				rootView.setBackgroundColor(resources.getColor(R.color.color_default_background_03));
			} else if (backgroundColor.equalsIgnoreCase("4")) {
				rootView.setBackgroundColor(resources.getColor(R.color.color_default_background_04));
			} else if (backgroundColor.equalsIgnoreCase("5")) {
				rootView.setBackgroundColor(resources.getColor(R.color.color_default_background_05));
			} else if (backgroundColor.equalsIgnoreCase("6")) {
				rootView.setBackgroundColor(resources.getColor(R.color.color_default_background_06));
			}
		} catch (Exception e) {
			Logger.logDebug("Error setting background color in Dialog");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on both focus gain and loss, so a changed preference takes effect at the next focus
		// change without recreating the dialog.
		applyBackgroundColor();
	}
}
