package com.lorvavan.flashcards.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.util.Logger;
import app.util.SdkVersion;
import app.util.permission.PermissionRequester;

import com.lorvavan.flashcards.database.CardImage;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.pro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentCardPictureSelection extends Fragment {
	
	private ImageView pictureView;
	private ImageView rotatePictureButton;
	private ImageView removePictureButton;
	private DatabaseHelper database;	
	private Integer initialImageId = -1;
	private boolean userChangedImage = false;
	private PermissionRequester permissionHelper;
	private Resources resources;
	private FragmentActivity activity;

	private static final int REQUEST_CODE_PICK_IMAGE = 1980;

    /**
     * This method scales down the image to 1024.
     * The aspect ratio of the image is preserved.
     * Either the width or the height is going to be 1024 depending on the ratio.
     * @param original the image that will be scaled
     * @return the scaled image (you rather put this in the database ;-))
     */
    private Bitmap scaleBitmap(Bitmap original) {
		final int maxDimension = 1024;
		int originalWidth = original.getWidth();
		int originalHeight = original.getHeight();

		// Return the original if it is not larger than 1024
		if (originalWidth <= maxDimension && originalHeight <= maxDimension) {
			// The same object is returned when no scaling happens, and callers compare by
			// reference to decide whether the original may be recycled.
			return original;
		}

		// Preserve the ratio
		int resizedWidth;
		int resizedHeight;
		if (originalWidth > originalHeight) {
			resizedWidth = maxDimension;
			// Integer math floors the short side: a 4000x3000 landscape image becomes 1024x768
			// (1024 * 3000 / 4000), and 4000x3001 also gives 768, so the ratio is only kept to the
			// nearest pixel.
			resizedHeight = maxDimension * originalHeight / originalWidth;
		} else {
			// Portrait and square images land here, so a 3000x3000 square scales to 1024x1024.
			resizedHeight = maxDimension;
			resizedWidth = maxDimension * originalWidth / originalHeight;
		}

		// Create a scaled image
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(original, resizedWidth, resizedHeight, true);
		return scaledBitmap;
	}
	
	private File getCameraFile(Context context) {
		// The camera writes to this fixed name, so each new shot overwrites the previous one, and
		// onActivityResult reads the image back from the same path.
		File file = new File(context.getExternalCacheDir(), "shot.jpg");
		file.getParentFile().mkdirs();
		return file;
	}

    /**
     * Creates an Intent which lets you pick a picture
     * @return the chooser intent
     */
    private Intent createImageChooserIntent() {
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra("return-data", true);
		// The camera output goes to the file from getCameraFile, which is why a camera result
		// carries no data URI and is read from that file instead.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile(activity.getApplicationContext())));
		
		//Create Intent for choosing from gallery
		Intent chooseFromGalleryIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
		Intent chooserIntent = Intent.createChooser(galleryIntent, resources.getString(R.string.select_picture));
		
		// From KitKat on add the gallery option.
		// In any case always add the option to create a new photo with the camera.
		if (SdkVersion.getSdkVersion() >= 19) {
			// The camera and ACTION_PICK intents are offered next to the GET_CONTENT choices;
			// below API 19 only the camera is added.
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent, chooseFromGalleryIntent });
		} else {
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
		}
		return chooserIntent;
	}
	
	private void removePicture() {

		try {
			pictureView.setImageDrawable(null);
			pictureView.setImageBitmap(null);
			userChangedImage = true;
			// Hiding the fragment after clearing the view leaves userChangedImage true with no
			// drawable, so saveIfChanged saves nothing for this instance. It stays in its own
			// fragment manager, so a next picture shows in it again.
			FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
			transaction.hide(this);
			transaction.commit();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	private void rotatePicture() {
		// Rotate the picture by 90°
		if (pictureView.getDrawable() != null) {
			Bitmap original = ((BitmapDrawable) pictureView.getDrawable()).getBitmap();
			if (original != null) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				// Rotating 90 degrees swaps width and height in the new bitmap.
				Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
				pictureView.setImageBitmap(rotated);
				userChangedImage = true;
				
				// Recycle the old image
				if (original != null) {
					// The original may only be recycled after the view holds the rotated bitmap,
					// or the view would draw a recycled bitmap.
					original.recycle();
				}
			}
		}
	}
	/**
	 * Saves an image to the database and returns its id.
	 * @return id that references the image saved in the database. Returns -1 if the image was not able to be saved for some reason
     */
	private long saveImageToDatabase() {

        // Get a reference to the ImageView of this Fragment
		BitmapDrawable bitmapDrawable = (BitmapDrawable) pictureView.getDrawable();
		if (bitmapDrawable == null) {
			return -1;
		}

        // Get the actual bitmap
		Bitmap bitmap = bitmapDrawable.getBitmap();
		if (bitmap == null) {
			return -1;
		}

		// Compress bitmap
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		CardImage image;
		// This -2 is overwritten by insertCardImage before it is returned; every failure path returns
		// -1.
		long id = -2;
		Exception e;
		if(bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream) != true){
            e = new Exception("Could not compress Bitmap!");
        } else {
			// Get Data from outputStream
			byte[] data = outputStream.toByteArray();

			// Check the size of the image.
			// The largest size that database can retrieve is 1mb
			if (data.length < 1000000) {
				// Save image in database.
				image = new CardImage(null, null, data, null);
				id = database.insertCardImage(image);

				try {
					outputStream.close();
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
				return id;
			}
            else {
				e = new Exception("Image is too large to be retrieved from Database. Skipping saving.");
            }
        }
		// In case of an unexpected behavior than log what happened..
        Logger.logError(e);

		// ..and return the default value.
		return -1;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.activity = this.getActivity();
		this.permissionHelper = new PermissionRequester();
		
		this.resources = getResources();
		View view = inflater.inflate(R.layout.fragment_card_picture_selection, container, false);
		RelativeLayout layoutRoot = (RelativeLayout) view.findViewById(R.id.fragmentCardPictureSelectionRelativeLayoutRoot);
		rotatePictureButton = (ImageView) view.findViewById(R.id.fragmentCardPictureSelectionImageViewRotatePicture);
		pictureView = (ImageView) view.findViewById(R.id.fragmentCardPictureSelectionImageViewPicture);
		removePictureButton = (ImageView) view.findViewById(R.id.fragmentCardPictureSelectionImageViewRemovePicture);
		
		rotatePictureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rotatePicture();
			}
		});
		
		removePictureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removePicture();
			}
		});
		
		// Load saveInstanceState if it is not null
		if (savedInstanceState != null) {
			// This restores the id stored in onSaveInstanceState; -1 means no image was loaded
			// from the database.
			initialImageId = savedInstanceState.getInt("KEY_SAVE_INSTANCE_INITIAL_IMAGE_ID");
			userChangedImage = savedInstanceState.getBoolean("KEY_SAVE_INSTANCE_USER_CHANGED_IMAGE");
		}
		
		if (database == null) {
			database = new DatabaseHelper(activity);
		}
		Bitmap scaledBitmap;

        // Loads the image given by the initialImageId if the user did not make any changes
		if (!userChangedImage && initialImageId > 0) {
			CardImage image = database.getCardImageById(initialImageId);
			byte[] rawData = image.getImageData();
			scaledBitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
		} else {
            // If the user has changed the image than we need to get the image,
            // which has been stored in the Bundle.
			if (userChangedImage) {
				// savedInstanceState cannot be null here, because userChangedImage is only true on
				// a fresh view when it was restored from that Bundle.
				byte[] rawData = savedInstanceState.getByteArray("KEY_SAVE_INSTANCE_BYTE_ARRAY_FROM_IMAGE_VIEW");
				// A null array means the view was empty when the state was saved, for example
				// after removePicture.
				if (rawData == null) {
					return view;
				}
				scaledBitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
			} else {
				return view;
			}
		}
		pictureView.setImageBitmap(scaledBitmap);
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap original = null;
		Bitmap scaledBitmap = null;
		boolean scaled = false;

		try {
			// An image was picked and its uri was returned
			if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				Uri imageUri = data.getData();
				// Load the picked image as a bitmap
				original = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
				// scale it
				scaledBitmap = scaleBitmap(original);
				scaled = (original != scaledBitmap) ? true : false;
				// Set the bitmap to the ImageView
				pictureView.setImageBitmap(scaledBitmap);
				// Recycle
				if (scaled && original != null) {
					// The original is recycled only when scaleBitmap returned a new bitmap, so the
					// view never shows a recycled one.
					original.recycle();
				}
				userChangedImage = true;
				
				// Camera shot was taken.
			} else if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
				
				// Get the image from a shot taken by the camera
				File imgFile = getCameraFile(activity.getApplicationContext());
				if (imgFile != null && imgFile.exists()) {
					BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
					original = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), decodeOptions);
					
					// Scale it and set to ImageView
					scaledBitmap = scaleBitmap(original);
					scaled = (original != scaledBitmap) ? true : false;
					
					boolean theresImage = false;
					// This check must run before setImageBitmap, since afterwards hasImage would
					// always be true.
					if (initialImageId >= 1 || hasImage()) {
						theresImage = true;
					}
					
					pictureView.setImageBitmap(scaledBitmap);

					// Recycle
					if (scaled && original != null) {
						original.recycle();
					}
					userChangedImage = true;
					
					// Only logged when there was no image before the shot
					if (!theresImage) {
						Logger.logDebug("Calling recreate()");
					}
					
				}
			} else {
				return;
			}
		} catch (Exception e) {
			Logger.logError(e);
			e.printStackTrace();
		}
	}
	

	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Permission results share the request code with the picker, so a grant opens the chooser
		// directly.
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // Definition
			boolean allGranted = grantResults.length > 0;

            // Check if all were granted
			for (int i = 0; i < grantResults.length; i++) {
				// An empty grantResults array, which Android sends when the request is
				// interrupted, leaves allGranted false, so the chooser does not open.
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					allGranted = false;
				}
			}
			
			// If the user granted all permission then start choosing either the picture...
			if (allGranted) {
				startActivityForResult(createImageChooserIntent(), REQUEST_CODE_PICK_IMAGE);
			} else {
				Logger.logDebug("Some Permissions were denied!");
			}
		}
	}
	
	public void loadPicture(Integer imageId) {
		
		// This requires onCreateView to have run first, because database and pictureView are set
		// there.
		CardImage image = database.getCardImageById(imageId);
		byte[] rawData = image.getImageData();
		Bitmap scaledBitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
		pictureView.setImageBitmap(scaledBitmap);
		// The stored id becomes the new baseline, but userChangedImage is not reset.
		initialImageId = image.getId();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("KEY_SAVE_INSTANCE_INITIAL_IMAGE_ID", initialImageId);
		outState.putBoolean("KEY_SAVE_INSTANCE_USER_CHANGED_IMAGE", userChangedImage);
		
		if (pictureView.getDrawable() != null) {
			Bitmap original = ((BitmapDrawable) pictureView.getDrawable()).getBitmap();
			if (original != null) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				// The shown bitmap is re-encoded as JPEG at quality 95 on every save, with no size
				// limit, so a 1024-pixel image adds its full compressed size to the Bundle.
				original.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
				outState.putByteArray("KEY_SAVE_INSTANCE_BYTE_ARRAY_FROM_IMAGE_VIEW", outputStream.toByteArray());
			}
		} else {
			// An empty view stores an explicit null, which onCreateView treats as having no image
			// to restore.
			outState.putByteArray("KEY_SAVE_INSTANCE_BYTE_ARRAY_FROM_IMAGE_VIEW", null);
		}
	}
	
	/**
	 * Getter for initialImageId property
	 * @return the id of the initially loaded image
	 */
	public Integer getInitialImageId() {
		return this.initialImageId;
	}
	
	/**
	 * Calls all methods that are needed to prepare image selection and start image selection activity from intent
	 */
	public void pickImage() {
		try {
			Intent intent = createImageChooserIntent();

			// Additional the needed permissions are going to be declared.
			ArrayList<String> permissions = new ArrayList<String>();
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permissions.add(Manifest.permission.CAMERA);

			// Get permissions if necessary if not already granted
			permissionHelper.requestPermissions(this, permissions, intent, REQUEST_CODE_PICK_IMAGE);
			
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	/**
	 * Checks if there is any image added by the user
	 * @return if the user has added any image
	 */
	public boolean hasImage() {
		if (pictureView.getDrawable() != null && ((BitmapDrawable) pictureView.getDrawable()).getBitmap() != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasUserChangedImage() {
		return userChangedImage;
	}

    /**
     * When the user has changed the image, this method will save the image
     * into the database.
     * Otherwise do nothing.
     * @return the id of the saved image, or -1 if nothing was saved
     */
	public long saveIfChanged() {

        long id = -1;

        // the user has changed the image.
		// call method saveImageToDatabase().
		if (userChangedImage && pictureView.getDrawable() != null && ((BitmapDrawable) pictureView.getDrawable()).getBitmap() != null) {
			id = saveImageToDatabase();
		}
		
		return id;
	}
}
