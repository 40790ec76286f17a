/*
 * Loads, captures, picks, saves and deletes contact photos for the Activity given at construction.
 * Capture and gallery picking only launch Intents with the public request codes. The Activity
 * receives the results, and after a capture it reads the target from getTakenPhotoUri, which
 * takePhoto sets before launching. Saved images are PNG files in a Contact folder under external
 * storage, named from the phone id and the current time, and images are shown through Glide with a
 * circular crop.
 */
package ua.net.mivomex.contact.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PhotoManager {

    /**
     * Request codes passed to startActivityForResult, so the Activity can tell gallery results (1)
     * from camera results (2).
     */
    public static final int PICK_FROM_GALLERY_REQUEST_CODE = 0x1;

    public static final int TAKE_PHOTO_REQUEST_CODE = 0x2;

    private static final String appFolder = "/Contact";

    /**
     * Used as the Glide context, the FileProvider context and the launcher of Intents; the load
     * methods return early when it is null.
     */
    private  Activity activity;

    private  Uri takenPhotoUri;


    public PhotoManager(final Activity activity) {
        this.activity = activity;
    }

    /**
     * A path naming an existing file loads from that File. Any other string goes to Glide as its
     * own model, such as a URL, with the memory cache skipped. Both branches skip the disk cache,
     * and any null argument makes the call a no-op.
     */
    public  void loadImageToView(final String path, final ImageView photoView) {
        if(path == null || activity == null || photoView == null)
            return;

        File file = new File(path);
        if(file.exists())
            GlideApp.with(activity).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().into(photoView);
        else
            GlideApp.with(activity).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).circleCrop().into(photoView);

    }

    /**
     * Skips both caches, which matters because every capture reuses one fixed URI and its content
     * changes.
     */
    public  void loadImageToView(final Uri path, final ImageView photoView) {
        if(path == null || activity == null || photoView == null)
            return;

        GlideApp.with(activity).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).circleCrop().into(photoView);
    }

    public Uri getTakenPhotoUri() {
        return takenPhotoUri;
    }

    /**
     * The URI is stored before launching so the result handler can read it, and the camera app
     * writes the full image there via EXTRA_OUTPUT. A missing camera app shows a toast instead of
     * crashing.
     */
    public void takePhoto() {
        try {
            takenPhotoUri = getCachePhotoUri();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, takenPhotoUri);
            if(activity != null)
                activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
        }
        catch (final ActivityNotFoundException e) {
            Toast.makeText(activity, "Whoops - your device doesn't support capturing images!", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    Saving bitmap to external
         */
    public  String saveImage(final int phoneId,  @NonNull final Bitmap bitmap, @Nullable final String lastPatch) {

        // The result of mkdirs is not checked, so a failure shows up as an IOException from the
        // stream below.
        File storageDir = new File(Environment.getExternalStorageDirectory().toString() + appFolder);
        storageDir.mkdirs();
        Date date = Calendar.getInstance().getTime();

        // For phoneId 7 the name is <root>/Contact/7picture, then the yyyy_MM_dd_HH_mm_ss
        // timestamp, then .png. Two saves for one id within the same second share a name, and the
        // second overwrites the first.
        String newImagePath = Environment.getExternalStorageDirectory().toString() +  appFolder+ "/" + phoneId+"picture" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(date) + ".png";
        try (FileOutputStream fos = new FileOutputStream(newImagePath, false)) {
            // A false return becomes an IOException so that it takes the failure path.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                throw new IOException("Bitmap compression failed");
            fos.flush();

            // The previous image is deleted only after the new one is written, so a failed save
            // keeps it.
            if(lastPatch!= null)
            { File lastImageFile = new File(lastPatch);

                if(lastImageFile.exists()) {
                    lastImageFile.delete();
                }
            }
        }
        catch (final IOException e) {
            // On failure the caller gets the old path back if that file still exists, otherwise
            // null.
            if(lastPatch != null && new File(lastPatch).exists()) {
                return lastPatch;
            }
            return null;
        }
        return newImagePath;
    }

    /**
     * Returns the target path at once, while Glide loads the image and writes the file later in
     * its callback, so the file may not exist yet. Write errors are only printed.
     */
    public  String saveImage(final int phoneId,  @NonNull final String imageUrl) {
        File storageDir = new File(Environment.getExternalStorageDirectory().toString() +  appFolder);
        storageDir.mkdirs();
        Date date = Calendar.getInstance().getTime();

        String newImagePath = Environment.getExternalStorageDirectory().toString() +  appFolder+ "/" + phoneId+"picture" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(date) + ".png";

        Glide.with(activity)
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        try (FileOutputStream os = new FileOutputStream(newImagePath)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {}
                });

        return newImagePath;
    }

    public void deleteImage(final String path) {
        if(path  == null)
            return;

        File storageDir = new File(Environment.getExternalStorageDirectory().toString() +  appFolder);
        storageDir.mkdirs();
        File lastImageFile = new File(path);

        if(lastImageFile.exists()) {
            lastImageFile.delete();
        }
    }

    private Uri getCachePhotoUri() {
        return getCachePhotoUri(getCachePhoto());
    }

    /**
     * Wraps the file in a content URI whose authority is the package name plus .provider, so the
     * camera app can write to it.
     */
    private Uri getCachePhotoUri(final File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }

    /**
     * Every capture targets the same picture.jpg, so each new photo overwrites the last one.
     */
    private File getCachePhoto() {
        File storageDir = new File(Environment.getExternalStorageDirectory().toString() +  appFolder);
        storageDir.mkdirs();

        return new File(storageDir,"picture.jpg");
    }

    /**
     * Limits the picker to JPEG and PNG and asks for read and write grants on the returned URI.
     */
    public void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, PICK_FROM_GALLERY_REQUEST_CODE);
    }
}
