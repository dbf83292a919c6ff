// Stand-in for the chat SDK, which no registry serves: see stubs/README.md.
package com.applozic.mobicomkit.contact;

import android.content.Context;
import android.content.SharedPreferences;

import com.applozic.mobicommons.people.contact.Contact;

/**
 * Chat users known on the device, with the picture the app gave for them.
 */
public class AppContactService {
    private final SharedPreferences contacts;

    public AppContactService(Context context) {
        contacts = context.getApplicationContext().getSharedPreferences("chat_sdk_contacts", Context.MODE_PRIVATE);
    }

    public Contact getContactById(String userId) {
        Contact contact = new Contact(userId);
        contact.setImageURL(contacts.getString(userId, null));
        return contact;
    }

    public void upsert(Contact contact) {
        contacts.edit().putString(contact.getUserId(), contact.getImageURL()).apply();
    }
}
