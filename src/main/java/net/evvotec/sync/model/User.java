/*
 * Represents a user with an id, username, display name, email, permission level and integer role,
 * ordered with the owner first and then by display name. Equality and hashing both use userId,
 * username and email, with the email compared regardless of case, so equal users share a hash.
 * isCurrentUser matches the user against the guid and email saved in CredentialPrefs.
 */
package net.evvotec.sync.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.util.session.CredentialPrefs;

/**
 * Contains user id, display name and guid.
 */
public class User implements Serializable, Comparable {
    private long userId;
    private String username;
    private String displayName;
    private String email;
    /**
     * New users start with disabled permission and role 2, so isOwner and isInvited stay false
     * until these are set.
     */
    private PermissionLevel permission = PermissionLevel.PERMISSION_DISABLED;
    private int role = 2;

    public User(String username, String displayName) {
        this.username = username;
        this.displayName = displayName;
    }

    public User() {
        //This is intentionally empty
    }

    @Override
    public int compareTo(Object another) {
        // An owner sorts before anything, even another owner; otherwise a null or owner argument
        // sorts this user after it. Example: display names "Bo" and "Al", neither an owner, give a
        // positive result, which puts Al first.
        if (permission == PermissionLevel.PERMISSION_OWNER) {
            return -1;

        }
        if ((another == null) || (((User) another).permission == PermissionLevel.PERMISSION_OWNER)) {
            return 1;
        }

        return getDisplayName().compareTo(((User)another).getDisplayName());
    }

    public long getUserId() {
        return userId;
    }

    @NonNull
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @NonNull
    public String getEmail() {
        return email == null ? "" : email;
    }

    public String getUsername() {
        return username;
    }

    public PermissionLevel getPermission() {
        return permission;
    }

    public int getRole() {
        return role;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if ((other == null) || (User.class != other.getClass())) {
            return false;
        }

        User otherUser = (User)other;

        if (userId != otherUser.userId) {
            return false;
        }

        if (username != null ? !username.equals(otherUser.username) : otherUser.username != null) {
            return false;
        }

        return email != null ?
                email.equalsIgnoreCase(otherUser.email) :
                otherUser.email == null;
    }

    public boolean isCurrentUser() {
        // A match is either the username equal to the stored guid, or a non-empty email equal to
        // the stored email with case counted.
        return TextUtils.equals(CredentialPrefs.getGuid(), username) ||
                !TextUtils.isEmpty(getEmail()) && TextUtils.equals(getEmail(), CredentialPrefs.getEmail());
    }

    public boolean isInvited() {
        // Only role 1 counts as invited; role 0 and any other value return false.
        if (role == 0) {
            return false;
        }

        return role == 1;
    }

    public boolean isOwner() {
        return permission == PermissionLevel.PERMISSION_OWNER;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setPermission(PermissionLevel permission) {
        this.permission = permission;
    }

    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public String toString() {
        return "User [" + getDisplayName() + "/" + getEmail() + "]";
    }

    @Override
    public int hashCode() {
        int result = (int) (userId ^ (userId >>> 32));

        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (email != null ? caseInsensitiveHash(email) : 0);

        return result;
    }

    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Lower-casing each character after upper-casing folds it the way equalsIgnoreCase
            // compares it, so emails that differ only in case hash alike and hashCode stays
            // consistent with equals.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
