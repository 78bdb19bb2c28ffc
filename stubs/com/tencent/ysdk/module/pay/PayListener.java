/* Stand-in for Tencent's YSDK, which no registry serves: only what this plug-in calls. */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
