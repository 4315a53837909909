package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.lorvavan.flashcards.errors.LoadException;

import java.io.File;

public class StorageUtils {

	/**
	 * Gets the amount of free space available to the app in the external (SD) storage.
	 * 
	 * @param 		context
	 * 				The context to use.
	 * @return		The free space on the SD card as {@code Double}, {@code 0.0} if the
	 * 				secondary external files directory is unavailable, or null
	 * 				if the SD card is unavailable or an error has occurred.
	 * 
	 * @throws 		LoadException
	 * 				If the current API level is lower than 18 as this method requires
	 * 				at least API level 18.
	 */
	@SuppressLint("NewApi")
	public static Double getSdCardFreeSpace(Context context) throws LoadException{
		try {

			// getBlockSizeLong and getAvailableBlocksLong need API level 18, so older devices are
			// rejected before any StatFs call.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
				throw new LoadException("This method requires API level 18 or higher.");
			}

			if (FileUtils.hasSecondaryStorage(context)){

				// Index 0 is the primary storage; the secondary (SD) directory, if any, is at
				// index 1.
				File[] paths = context.getExternalFilesDirs(null);

				if (paths != null && paths.length >= 2){

					// Note: paths[0] is always referred to the primary storage.
					// See documentation of Context.getExternalFilesDirs(String type)

					if (paths[1] == null){
						// A null entry means the secondary storage is not currently mounted, so it
						// is reported as 0.0 rather than null.
						return 0.0;
					}
					StatFs stat = new StatFs(paths[1].getPath());
					long blockSize = stat.getBlockSizeLong();
					long availableBlocks = stat.getAvailableBlocksLong();
					// Free bytes are block size times available blocks, e.g. 4096 * 1000 =
					// 4,096,000 bytes, before conversion to megabytes.
					long freeBytes = blockSize * availableBlocks;
					return NumberFormatter.bytesToMegabytes(freeBytes);
				}else {

					return null;

				}

			} else {
				// secondary storage not available
				return null;
			}

		} catch (LoadException e){
			// Rethrown on its own so the generic catch below does not turn the API level error
			// into a null result.
			throw e;
		} catch (Exception e){
			// Any other failure, such as StatFs on an unreadable path, is logged and reported as
			// null.
			Logger.logError(e);
			return null;
		}
	}

	/**
	 * Gets the amount of free space available to the app on the device.
	 * This method will first try to get the path to the internal files directory of the app.
	 * If that fails, we'll try to get the data directory of the device.
	 * 
	 * @param 		context
	 * 				The context to use.
	 * @return		The free space as {@code Double} or {@code null}.
	 * 
	 * @throws 		LoadException
	 * 				If the current API level is lower than 18 as this method requires
	 * 				at least API level 18.
	 */
	@SuppressLint("NewApi")
	public static Double getInternalFreeSpace(Context context) throws LoadException{

		try {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
				throw new LoadException("This method requires API level 18 or higher.");
			}

			File internalFilesDir = context.getFilesDir();

			// Falls back to the device data directory when the app files directory is null.
			internalFilesDir = (internalFilesDir != null) ? internalFilesDir : Environment.getDataDirectory();

			StatFs stat = new StatFs(internalFilesDir.getPath());
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			long freeBytes = blockSize * availableBlocks;
			return NumberFormatter.bytesToMegabytes(freeBytes);

		} catch (LoadException e){
			// Rethrown so callers see the API level error instead of null.
			throw e;
		} catch (Exception e){
			Logger.logError(e);
			return null;
		}

	}

	/**
	 * Gets the amount of free space available to the app on the device.
	 * This method will first try to get the path to the cache directory of the app.
	 * If that fails, we'll try to get the data directory of the device.
	 * 
	 * @param 		context
	 * 				The context to use.
	 * @return		The free space as {@code Double} or {@code null}.
	 * 
	 * @throws 		LoadException
	 * 				If the current API level is lower than 18 as this method requires
	 * 				at least API level 18.
	 */
	@SuppressLint("NewApi")
	public static Double getCacheFreeSpace(Context context) throws LoadException{
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
				throw new LoadException("This method requires API level 18 or higher.");
			}

			File cacheDir = context.getCacheDir();

			// Falls back to the device data directory when the cache directory is null.
			cacheDir = (cacheDir != null) ? cacheDir : Environment.getDataDirectory();
			StatFs stat = new StatFs(cacheDir.getPath());
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			long freeBytes = blockSize * availableBlocks;
			return NumberFormatter.bytesToMegabytes(freeBytes);
		} catch (LoadException e) {
			// Rethrown so callers see the API level error instead of null.
			throw e;
		} catch (Exception e){
			Logger.logError(e);
			return null;
		}
	}

}
