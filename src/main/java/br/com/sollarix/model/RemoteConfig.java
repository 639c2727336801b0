/*
 * Carries one setting, versaoApp, an int that stays 0 until set.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * Server settings sent on login.
 */
public class RemoteConfig extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int versaoApp;

    public int getVersaoApp() {
        return versaoApp;
    }

    public void setVersaoApp(int versaoApp) {
        this.versaoApp = versaoApp;
    }
}
