package com.maven.mavenflip.view.dialog;

import android.os.Bundle;

import br.com.maven.cfm.R;

/**
 * O login de tela cheia: o mesmo login do LoginDialogNew, com o layout fragment_login_splash.
 */
public class LoginDialogSplash extends LoginDialogNew {

    /** cancelavel: se o usuário pode fechar o diálogo sem entrar. */
    public static LoginDialogSplash newInstance(boolean cancelavel) {
        LoginDialogSplash dialog = new LoginDialogSplash();
        Bundle args = new Bundle();
        args.putBoolean("cancelavel", cancelavel);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(getArguments() == null || getArguments().getBoolean("cancelavel", true));
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_login_splash;
    }
}
