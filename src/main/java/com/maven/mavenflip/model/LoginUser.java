package com.maven.mavenflip.model;

/**
 * The user of the new login, kept by App while logged.
 */
public class LoginUser {
    private boolean logged;
    private String nome;
    private String username;

    public LoginUser(boolean logged, String nome, String username) {
        this.logged = logged;
        this.nome = nome;
        this.username = username;
    }

    public boolean getLogged() {
        return logged;
    }

    public String getNome() {
        return nome;
    }

    public String getUsername() {
        return username;
    }
}
