package app.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Starts an intent for a result once all its permissions are granted; otherwise it requests the
 * missing ones on the same fragment or activity with the same request code, whose
 * onRequestPermissionsResult carries on.
 */
public class PermissionRequester {

	public void requestPermissions(Fragment fragment, ArrayList<String> permissions, Intent intent, int requestCode) {
		ArrayList<String> missing = getMissingPermissions(fragment.requireContext(), permissions);
		if (missing.isEmpty()) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
		}
	}

	public void requestPermissionsAndStart(Activity activity, ArrayList<String> permissions, Intent intent, int requestCode) {
		ArrayList<String> missing = getMissingPermissions(activity, permissions);
		if (missing.isEmpty()) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
		}
	}

	/**
	 * The permissions not granted yet. The storage permissions are left out from API 33 on: the
	 * platform no longer grants them there, and the pickers and app folders need none.
	 */
	private static ArrayList<String> getMissingPermissions(Context context, ArrayList<String> permissions) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			boolean storage = permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
					|| permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (storage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				continue;
			}
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing;
	}
}
