package com.evletix.mzsdk;

/**
 * The game's listener: MZSDK passes each result of the channel plug-ins on to it.
 */
public interface IMZSDKListener {
    void onInitSuccess(InitResult result);

    void onLoginSuccess(String result);

    void onLoginFail(int code, String msg);

    void onLogout();

    void onSwitchAccount(String result);

    void onPaySuccess(PayResult result);

    void onPayFail(int code, String msg);
}
