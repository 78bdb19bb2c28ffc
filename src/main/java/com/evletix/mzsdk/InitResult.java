package com.evletix.mzsdk;

/**
 * The result of a channel's init: whether the channel SDK shows an exit dialog of its own.
 */
public class InitResult {
    private final boolean sdkExit;

    public InitResult(boolean sdkExit) {
        this.sdkExit = sdkExit;
    }

    public boolean isSDKExit() {
        return sdkExit;
    }
}
