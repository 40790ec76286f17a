/*
 * Lists every phone number of the given contacts as one sorted list, narrows it by owner name or
 * number, and calls the tapped number. The profile button of each row opens the owner's
 * ContactActivity. Call permission is requested when the adapter is built and again on any tap
 * that lacks it. A tap without permission stores its number in dialedPhone, so
 * callPhoneThatNeededPermission can dial it afterward.
 */
package ua.net.mivomex.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactPhoneCallHolder;
import ua.net.mivomex.contact.field.Phone;
import ua.net.mivomex.contact.persistance.PersistenceManager;
import ua.net.mivomex.contact.security.PermissionManager;

public class RecyclerDialAdapter extends RecyclerView.Adapter<ContactPhoneCallHolder> {

    private Activity activity;
    /**
     * Built once in the constructor from the contacts' phones; filter rebuilds filteredPhones from
     * it.
     */
    private List<Phone> phones;
    private List<Phone> filteredPhones;
    private String dialedPhone;

    public RecyclerDialAdapter(Activity activity, List<Contact> contacts) {
        this.activity = activity;
        phones = getAllPhones(contacts);
        filteredPhones = new ArrayList<>();
        filteredPhones.addAll(phones);
        if(!PermissionManager.checkCallPermission(activity)) {
            PermissionManager.requestCallPermission(activity);
        }
    }

    @NonNull
    @Override
    public ContactPhoneCallHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.contact_phone_view, parent, false);
        return new ContactPhoneCallHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactPhoneCallHolder phoneHolder, int position) {
        final Phone phone = filteredPhones.get(position);
        phoneHolder.getPhoneOwnerLabel().setText(phone.getContact().getName());
        phoneHolder.getPhoneLabel().setText(phone.getPhone());

        phoneHolder.getPhoneHolder().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the contact screen's call button. Without permission the tap
                // requests it and remembers the number. With permission, a non-empty number is
                // recorded on its contact with the current time, the contact is saved, and
                // ACTION_CALL starts.
                if (!PermissionManager.checkCallPermission(activity)) {
                    PermissionManager.requestCallPermission(activity);
                    dialedPhone = phone.getPhone();
                } else {
                    if (!TextUtils.isEmpty(phone.getPhone())) {
                        phone.getContact().addPhoneCall(phone.getPhone(), new Date());
                        PersistenceManager pManager = new PersistenceManager(activity);
                        pManager.updateContactInfo(phone.getContact());
                        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phone.getPhone(), null)));
                    }
                }
            }
        });

        phoneHolder.getProfileButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = new Intent(activity, ContactActivity.class);
                profileIntent.putExtra("Contact id", phone.getContact().getId());
                // Passes CALL_FRAGMENT_ID under "Fragment" together with the contact id.
                profileIntent.putExtra("Fragment", MainActivity.CALL_FRAGMENT_ID);
                activity.startActivity(profileIntent);
            }
        });
    }

    /**
     * Dials the stored number only when one was stored and permission is now granted; otherwise it
     * does nothing.
     */
    public void callPhoneThatNeededPermission() {
        if (!TextUtils.isEmpty(dialedPhone) && PermissionManager.checkCallPermission(activity)) {
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", dialedPhone, null)));
        }
    }

    @Override
    public int getItemCount() {
        return filteredPhones.size();
    }

    /**
     * A phone matches when its owner's name or the number itself contains the lowercased query, so
     * digits find numbers and letters find owners. An empty query restores all phones, and a null
     * owner name only skips the name test.
     */
    public void filter(String queryText) {
        queryText = queryText.toLowerCase(Locale.getDefault());
        filteredPhones.clear();
        if (queryText.length() == 0) {
            filteredPhones.addAll(phones);
        } else {
            for (Phone phone : phones) {
                String name = phone.getContact().getName();
                if ((name != null && name.toLowerCase(Locale.getDefault()).contains(queryText))
                        || phone.getPhone().toLowerCase(Locale.getDefault()).contains(queryText)) {
                    filteredPhones.add(phone);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Joins the phones of every contact and sorts them with Phone's natural ordering, so the list
     * order comes from Phone.compareTo and not from the order of the contacts.
     */
    private List<Phone> getAllPhones(List<Contact> contacts) {
        List<Phone> phones = new ArrayList<>();
        for (Contact contact : contacts) {
            phones.addAll(contact.getPhones());
        }

        Collections.sort(phones);
        return phones;
    }
}
