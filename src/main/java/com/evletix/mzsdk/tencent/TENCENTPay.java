/*
 * Payment adapter: isSupportMethod answers true for any method name, and pay hands the PayParams
 * unchanged to the shared TENCENTSDK singleton.
 */
package com.evletix.mzsdk.tencent;

import android.app.Activity;

import com.evletix.mzsdk.IPay;
import com.evletix.mzsdk.PayParams;

public class TENCENTPay implements IPay {
    private Activity context;

    public TENCENTPay(Activity context) {
        this.context = context;
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }

    @Override
    public void pay(PayParams payParams) {
        //调用TX支付
        TENCENTSDK.getInstance().pay(payParams);
    }
}
