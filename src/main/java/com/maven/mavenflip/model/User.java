/*
 * Holds the session user's name, email, token, type and avatar, as built by LoginDialogNew and
 * rebuilt from preferences by SessionManager.
 */
package com.maven.mavenflip.model;

/**
 * The session's user. type "ASSINANTE" marks a subscriber.
 */
public class User {
    private String name;
    private String email;
    private String token;
    private String type;
    private String avatar;

    public User(String name, String email, String token, String type, String avatar) {
        this.name = name;
        this.email = email;
        this.token = token;
        this.type = type;
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * avatar is the only field that can change after construction.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        // Leaves out token and avatar, so logging a User does not print the token.
        return "User{name=" + name + ", email=" + email + ", type=" + type + "}";
    }
}
