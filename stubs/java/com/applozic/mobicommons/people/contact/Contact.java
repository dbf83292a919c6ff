// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicommons.people.contact;

/**
 * A chat user as this device knows them.
 */
public class Contact {
    private final String userId;
    private String imageURL;
    private boolean blocked;
    private boolean blockedBy;
    private boolean deleted;

    public Contact(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isBlockedBy() {
        return blockedBy;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public String toString() {
        return "Contact{" + userId + "}";
    }
}
