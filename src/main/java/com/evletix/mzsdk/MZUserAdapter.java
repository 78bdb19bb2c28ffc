package com.evletix.mzsdk;

/**
 * The user plug-in of a channel, created by MZSDK from MZ_USER_PLUGIN; a plug-in overrides what it supports.
 */
public abstract class MZUserAdapter {
    public boolean isSupportMethod(String method) {
        return false;
    }

    public void login() {
    }

    public void loginCustom(String loginType) {
    }

    public void logout() {
    }
}
