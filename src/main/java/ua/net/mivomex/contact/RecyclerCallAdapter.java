package ua.net.mivomex.contact;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactPhoneCallHolder;
import ua.net.mivomex.contact.field.Phone;
import ua.net.mivomex.contact.persistance.PersistenceManager;
import ua.net.mivomex.contact.photo.PhotoManager;
import ua.net.mivomex.contact.security.PermissionManager;

/**
 * The adapter of call fragment. It displays the sorted phones of all given contacts.
 */
public class RecyclerCallAdapter extends RecyclerView.Adapter<ContactPhoneCallHolder> {
    /**
     * All phones collected from the contacts given to the adapter.
     */
    private List<Phone> phones;

    /**
     * The list of filtered phones. Filtered means separated from all phones for search.
     */
    private List<Phone> filteredPhones;

    /**
     * Phone number chosen by the user while the call permission was not granted yet.
     */
    private String dialedPhone;

    /**
     * Parent fragment launched the adapter and in the holder it is required to set listener and know
     * its activity.
     */
    private Fragment fragment;

    /**
     * Manager that helps to load photos as a contact photo.
     */
    private PhotoManager photoManager;

    /**
     * Constructor.
     * @param fragment - parent fragment launched the adapter.
     * @param contacts - the contacts whose phones need to be displayed.
     */
    public RecyclerCallAdapter(Fragment fragment, List<Contact> contacts) {
        // The fragment must already have an activity, since PhotoManager gets it here.
        this.fragment = fragment;
        this.photoManager = new PhotoManager(fragment.getActivity());
        // The phones are sorted once. filteredPhones is a separate list, so filter can clear it
        // without losing any phones.
        this.phones = getAllPhones(contacts);
        this.filteredPhones = new ArrayList<>();
        this.filteredPhones.addAll(phones);
    }

    @NonNull
    @Override
    public ContactPhoneCallHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_phone_view, parent, false);
        return new ContactPhoneCallHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactPhoneCallHolder holder, int position) {
        final Phone phone = filteredPhones.get(position);
        holder.setPhone(phone);

        // The thumbnail is preferred and the full photo is the fallback. When neither exists, no
        // photo is loaded.
        if(holder.getPhone().getContact().getThumbnailPhotoURI() != null) {
            photoManager.loadImageToView(holder.getPhone().getContact().getThumbnailPhotoURI(),
                    holder.getPhoto());
        } else if(holder.getPhone().getContact().getFullPhotoURI() != null){
            photoManager.loadImageToView(holder.getPhone().getContact().getFullPhotoURI(),
                    holder.getPhoto());
        }

        holder.getPhoneOwnerLabel().setText(phone.getContact().getName());
        holder.getPhoneLabel().setText(phone.getPhone());

        holder.getPhoneHolder().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without permission, request code 4 is used and the number is kept;
                // callPhoneThatNeededPermission dials it after the grant. Only this granted branch
                // adds a call date to the contact.
                if(!PermissionManager.checkCallPermission(fragment.getActivity())) {
                    fragment.requestPermissions(new String[] {Manifest.permission.CALL_PHONE},
                            PermissionManager.CALL_REQUEST_CODE);
                    dialedPhone = phone.getPhone();
                } else if(!TextUtils.isEmpty(phone.getPhone())) {
                    // each call's date is added to the contact and saved
                    phone.getContact().addPhoneCall(phone.getPhone(), new Date());
                    // The contact is saved with the new call date before the call screen starts.
                    PersistenceManager persistenceManager = new PersistenceManager(fragment.getActivity());
                    persistenceManager.updateContactInfo(phone.getContact());

                    // For example, number 123 gives the URI "tel:123"; * and # stay in the number.
                    Uri telephoneUri = Uri.fromParts("tel", phone.getPhone(), null);
                    fragment.getActivity().startActivity(new Intent(Intent.ACTION_CALL,
                            telephoneUri));
                }
            }
        });

        holder.getProfileButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fragment.getActivity() == null) {
                    return;
                }
                Intent contactActivityIntent = new Intent(fragment.getActivity(), ContactActivity.class);
                // The extras use plain string keys, which the receiving activity has to read under
                // the same names.
                contactActivityIntent.putExtra("Contact id", phone.getContact().getId());
                contactActivityIntent.putExtra("Fragment", MainActivity.CALL_FRAGMENT_ID);
                fragment.getActivity().startActivity(contactActivityIntent);
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ContactPhoneCallHolder holder) {
        // Clearing the Glide request stops a pending load from putting the old photo into a reused
        // view.
        super.onViewRecycled(holder);
        if(fragment.getActivity() != null) {
            Glide.with(fragment.getActivity()).clear(holder.getPhoto());
        }
    }

    /**
     * Calls the phone that was chosen before the call permission was granted.
     */
    public void callPhoneThatNeededPermission() {
        // Does nothing if no number was kept or if the permission is still missing.
        if(!TextUtils.isEmpty(dialedPhone)) {
            Uri telephoneUri = Uri.fromParts("tel", dialedPhone, null);
            if(fragment.getActivity() != null &&
                    PermissionManager.checkCallPermission(fragment.getActivity())) {
                fragment.getActivity().startActivity(new Intent(Intent.ACTION_CALL,
                        telephoneUri));
            }
        }
    }

    @Override
    public int getItemCount() {
        return filteredPhones.size();
    }

    /**
     * Method for recycler view that is launched every time filter finds a symbol.
     * @param charText - searched text.
     */
    public void filter(String charText) {
        // The search text and the compared values are lower-cased with the same locale. An empty
        // text shows all phones again.
        charText = charText.toLowerCase(Locale.getDefault());
        filteredPhones.clear();
        if (charText.length() == 0) {
            filteredPhones.addAll(phones);
        }
        else
        {
            for (Phone phone : phones) {
                // add toLowerCase in order to find any cap letters
                String name = phone.getContact().getName();
                if ((name != null && name.toLowerCase(Locale.getDefault()).contains(charText)) ||
                        phone.getPhone().toLowerCase(Locale.getDefault()).contains(charText)) {
                    filteredPhones.add(phone);
                }
            }
        }
        // The whole list may change, so the full data set is refreshed.
        notifyDataSetChanged();
    }

    /**
     * Collects the saved phones of all given contacts and sorts them.
     * @param contacts - all needed contacts
     * @return all phones of the contacts.
     */
    private List<Phone> getAllPhones(List<Contact> contacts) {
        // A contact with several phones gives one row per phone, ordered by Phone's own
        // comparison.
        List<Phone> allPhones = new ArrayList<>();
        for(Contact contact : contacts) {
            allPhones.addAll(contact.getPhones());
        }
        Collections.sort(allPhones);
        return allPhones;
    }
}
