// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.contact;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.applozic.mobicommons.people.contact.Contact;

/**
 * Chat users known on the device, with the picture the app gave for them.
 */
public class AppContactService {
    private final Context context;
    private final SharedPreferences contacts;

    public AppContactService(Context context) {
        this.context = context.getApplicationContext();
        contacts = context.getApplicationContext().getSharedPreferences("chat_sdk_contacts", Context.MODE_PRIVATE);
    }

    /**
     * A user not known yet is asked of the app, by its contact-sync broadcast.
     */
    public Contact getContactById(String userId) {
        Contact contact = new Contact(userId);
        contact.setImageURL(contacts.getString(userId, null));
        if (!contacts.contains(userId)) {
            context.sendBroadcast(new Intent("com.quavodor.sync.CONTACTS").setPackage(context.getPackageName())
                    .putExtra("userId", userId.split("@")[0]), "com.quavodor.mn_expert.permission.APPLOZIC_CALL_BACK");
        }
        return contact;
    }

    public void upsert(Contact contact) {
        contacts.edit().putString(contact.getUserId(), contact.getImageURL()).apply();
    }
}
