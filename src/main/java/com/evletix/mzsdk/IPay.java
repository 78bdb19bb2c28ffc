package com.evletix.mzsdk;

/**
 * The pay plug-in of a channel, created by MZSDK from MZ_PAY_PLUGIN.
 */
public interface IPay {
    boolean isSupportMethod(String method);

    void pay(PayParams payParams);
}
