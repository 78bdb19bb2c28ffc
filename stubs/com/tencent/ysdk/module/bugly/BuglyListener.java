/* Stand-in for Tencent's YSDK, which no registry serves: only what this plug-in calls. */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
