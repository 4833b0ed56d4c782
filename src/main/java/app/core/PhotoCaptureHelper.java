/*
 * Lets a fragment get a photo from a camera app or an image picker, ending with a .jpg-named file
 * in the app's shared_images folder and a FileProvider content URI for it. takePhoto or pickPhoto
 * creates the target file and starts a chooser with request code 1337. saveState and restoreState
 * carry the URI across recreation. handleActivityResult then copies a picked image into a new
 * file, or checks that the camera wrote the prepared one, after which getPhotoFile returns the
 * file.
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helper class to handle the start {@link Activity} Intent logic for capturing a photo.
 */
public final class PhotoCaptureHelper
{
	/**
	 * Prefix of every generated image file name.
	 */
	protected final String fileName;
	/**
	 * Holds a plain path URI until a result is handled, and a FileProvider content URI afterwards.
	 */
	protected Uri photoUri;
	protected File photoFile;

	public PhotoCaptureHelper(final String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Example: fileName "avatar" at 14:05:09 gives shared_images/avatar_<yyyy-MM-dd>_14-05-09.jpg
	 * under the files directory. Two calls within the same second get the same name, and the older
	 * file is deleted and recreated empty. Failures are only logged, so the returned File may not
	 * exist.
	 */
	private static File createImageFile(Context context, String fileName)
	{
		DateFormat dateFormat = new SimpleDateFormat("_yyyy-MM-dd_HH-mm-ss");
		// generate unique file name
		String tempfileName = dateFormat.format(new Date(System
				.currentTimeMillis())) + ".jpg";
		File file = new File(context.getFilesDir().getAbsoluteFile()
				+ File.separator + "shared_images" + File.separator + fileName
				+ tempfileName);
		try
		{
			if (file.exists())
			{
				file.delete();
			}
			File parentFile = file.getParentFile();
			if (!parentFile.exists())
			{
				parentFile.mkdirs();
			}
			file.createNewFile();
		}
		catch (Exception e)
		{
			Logger.withTag("AddPhotoUtils").error("generatePhotoFile", e);
		}
		return file;
	}

	/**
	 * Tell the Activity to take a photo using the current device's camera.
	 */
	public final void takePhoto(final FragmentWrapper fragment)
	{
		photoFile = createImageFile(fragment.getContext(), fileName);
		photoUri = Uri.parse(photoFile.getPath());
		// The camera intent gets this file's content URI as output, so the camera app writes
		// straight into it.
		Intent intent = createPickerIntent(fragment.getActivity().getApplicationContext(), photoFile, false);
		fragment.startActivityForResult(intent, 1337);

	}

	/**
	 * Tell the Activity to pick a photo using the current device's image picker.
	 */
	public final void pickPhoto(final FragmentWrapper fragment)
	{
		photoFile = createImageFile(fragment.getContext(), fileName);
		photoUri = Uri.parse(photoFile.getPath());
		// Pick requests have no camera entries; the result handler copies the picked image into a
		// new file.
		Intent intent = createPickerIntent(fragment.getContext(), new File(""), true);
		fragment.startActivityForResult(intent, 1337);
	}

	/**
	 * Stores the photo uri in the given bundle.
	 */
	public final void saveState(final Bundle bundle)
	{
		// Only the URI is saved; restoreState rebuilds photoFile from its path.
		bundle.putString("photo_uri", String.valueOf(photoUri));
	}

	/**
	 * Restores the photo uri and file from the given bundle.
	 */
	public final void restoreState(final Bundle bundle)
	{
		// Any failure, such as a bundle without the key, which makes Uri.parse get null, leaves
		// both fields as they were.
		try
		{
			photoUri = Uri.parse(bundle.getString("photo_uri"));
			photoFile = new File(photoUri.getPath());
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns true if the {@link Activity} result associated with the
	 * parameters was an intent to pick/take a photo. If this method returns true,
	 * {@link PhotoCaptureHelper#getPhotoFile()} needs to be called later to retrieve the photo
	 */
	public final boolean handleActivityResult(final Context context,
											  final int requestCode, final int resultCode, final Intent intent)
	{
		boolean result = requestCode == 1337
				&& resultCode == Activity.RESULT_OK;
		if (!result) return false;

		// A result that carries data is a picked image and is copied into a fresh file; a failed
		// copy returns false. A result without data is treated as a camera result and counts only
		// when the prepared file exists and is non-empty.
		if (intent != null && intent.getData() != null)
		{
			// ========
			// PICK PHOTO
			// ========
			result = false;
			Uri imageUri = intent.getData();
			try
			{
				photoFile = copyUriToFile(context, imageUri);
				if (photoFile != null)
				{
					// The authority comes from a string resource and must match a FileProvider the
					// app declares, or getUriForFile throws.
					photoUri = FileProvider.getUriForFile(context,
							context.getString(R.string.flavor_contentprovider_shared_files),
							photoFile);
					result = true;
				}
			}
			catch (Exception e)
			{
			}
		}
		else if (photoFile.exists() && photoFile.length() > 0)
		{
			// ========
			// TAKE PHOTO
			// ========
			photoUri = FileProvider.getUriForFile(context,
					context.getString(R.string.flavor_contentprovider_shared_files),
					photoFile);
			result = true;
		}
		return result;
	}

	/**
	 * Copies the content URI's bytes into a new image file in 1000-byte chunks. Any read or write
	 * failure returns null, while errors from closing the streams propagate as IOException.
	 */
	private File copyUriToFile(final Context context, final Uri imageUri) throws IOException
	{
		InputStream inputStream = null;
		OutputStream bos = null;

		File file = createImageFile(context, fileName);
		try
		{
			int bufferSize = 1000;
			byte[] byteArray = new byte[bufferSize];

			inputStream = context.getContentResolver().openInputStream(imageUri);
			bos = new FileOutputStream(file);
			int bytesRead = -1;
			while ((bytesRead = inputStream.read(byteArray, 0, bufferSize)) >= 0)
			{
				bos.write(byteArray, 0, bytesRead);
			}
			bos.flush();
		}
		catch (Exception e)
		{
			file = null;
		}
		finally
		{
			if (inputStream != null) inputStream.close();
			if (bos != null) bos.close();
		}
		return file;
	}

	/**
	 * Builds one chooser whose main target is ACTION_PICK for images, with extra targets given as
	 * initial intents. It adds one entry per camera app when forceIntentChooser is false. It also
	 * adds one ACTION_GET_CONTENT entry for each app that does not also handle ACTION_PICK, so
	 * those apps are not listed twice.
	 */
	private static Intent createPickerIntent(final Context context, final File file, boolean forceIntentChooser)
	{
		List<Intent> intentList = new ArrayList<>();
		Intent chooserIntent = null;

		if (!forceIntentChooser)
		{
			Uri photoUri = FileProvider.getUriForFile(context,
					context.getString(R.string.flavor_contentprovider_shared_files), file);
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			cameraIntent.setFlags(cameraIntent.getFlags() | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			// camera apps
			List<ResolveInfo> listCam = context.getPackageManager().queryIntentActivities(cameraIntent, 0);
			for (ResolveInfo res : listCam)
			{
				String packageName = res.activityInfo.packageName;
				Intent currentCameraIntent = new Intent(cameraIntent);
				currentCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				currentCameraIntent.setComponent(new ComponentName(res.activityInfo.packageName,
						res.activityInfo.name));
				currentCameraIntent.setPackage(packageName);
				// Each camera app is granted read and write access to the output URI by package,
				// in addition to the flags set on the intent.
				context.grantUriPermission(res.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intentList.add(currentCameraIntent);
			}
		}
		// filesystem
		Intent getContentIntent = new Intent();
		getContentIntent.setType("image/*");
		getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
		Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_PICK);

		List<ResolveInfo> listFile = context.getPackageManager().queryIntentActivities(
				getContentIntent, 0);
		List<ResolveInfo> listPick = context.getPackageManager().queryIntentActivities(pickIntent,
				0);
		boolean found = false;
		for (ResolveInfo fileInfo : listFile)
		{
			found = false;
			for (ResolveInfo pickInfo : listPick)
			{
				if (fileInfo.activityInfo.packageName
						.equals(pickInfo.activityInfo.packageName))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				Intent currentFileIntent = new Intent(getContentIntent);
				currentFileIntent.setComponent(new ComponentName(fileInfo.activityInfo.packageName,
						fileInfo.activityInfo.name));
				intentList.add(currentFileIntent);
			}
		}
		chooserIntent = Intent.createChooser(pickIntent,
				context.getString(R.string.choose_photo));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				intentList.toArray(new Parcelable[]{}));
		return chooserIntent;
	}

	/**
	 * Holds the photo after handleActivityResult returned true; it is null after a failed copy of
	 * a picked image.
	 */
	public final File getPhotoFile()
	{
		return photoFile;
	}
}
