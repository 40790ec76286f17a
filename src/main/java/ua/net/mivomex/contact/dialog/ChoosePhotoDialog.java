/*
 * Offers ways to change a contact's photo: take one with the camera, pick one from the gallery, or
 * remove the current one. The camera and gallery buttons close the dialog and hand off to
 * PhotoManager. The camera path first checks permission with PermissionManager and only requests
 * it when it is missing, without taking a photo on that click. Remove is hidden when the displayed
 * contact has no full photo URI and the ImageView has no drawable. Otherwise Remove clears the
 * view through Glide and sets both photo URIs on the adapter's displayed contact to null. After
 * showing, the window is resized to 240 dp wide.
 */
package ua.net.mivomex.contact.dialog;

import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ua.net.mivomex.contact.ContactActivity;
import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.RecyclerContactAdapter;
import ua.net.mivomex.contact.photo.PhotoManager;
import ua.net.mivomex.contact.security.PermissionManager;

public class ChoosePhotoDialog {

    public ChoosePhotoDialog(final ContactActivity activity, final PhotoManager photoManager,
                             final ImageView contactPhoto, final RecyclerContactAdapter mAdapter) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);

        LayoutInflater inflater = activity.getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.photo_source_dialog, null);

        builder.setView(dialogView);
        String title = activity.getResources().getString(R.string.change_photo);
        builder.setTitle(title);

        // The feature request comes after create but before show, since window features must be
        // requested before the content is set up.
        final AlertDialog dialog = builder.create();
        // Remove the dialog's title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Button takePhotoButton = dialogView.findViewById(R.id.takePhotoButton);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                if (PermissionManager.checkCameraPermission(activity)) {

                    photoManager.takePhoto();

                } else {

                    PermissionManager.requestCameraPermission(activity);
                }
            }
        });

        Button uploadPhotoButton = dialogView.findViewById(R.id.fromGalleryButton);
        uploadPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                photoManager.pickImageFromGallery();
            }
        });

        final Button removePhotoButton = dialogView.findViewById(R.id.removePhotoButton);
        // Both checks must find nothing to hide Remove; a stored URI or an image already drawn in
        // the view is enough to offer it.
        if (mAdapter.getDisplayedContact().getFullPhotoURI() == null && contactPhoto.getDrawable() == null) {
            // Photo has not been installed, so it can not be removed too.
            removePhotoButton.setVisibility(View.GONE);

        } else {

            removePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reset photo of the contact.
                    Glide.with(activity).clear(contactPhoto);
                    // Glide's clear cancels any pending load into the view and frees its image, so
                    // a late load cannot draw the removed photo again. Both full and thumbnail
                    // URIs are then cleared together.
                    mAdapter.getDisplayedContact().setFullPhotoURI(null);
                    mAdapter.getDisplayedContact().setThumbnailPhotoURI(null);

                    dialog.dismiss();
                }
            });
        }

        dialog.show();

        // The same 240 dp sizing is used after show; the dp-to-pixel result depends on the
        // device's display density.
        if (dialog.getWindow() != null) {

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,240,
                    activity.getResources().getDisplayMetrics());;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }
}
