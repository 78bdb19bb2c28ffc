package com.evletix.mzsdk;

import android.content.Intent;

/**
 * The game activity's life cycle, as MZSDK hands it on; a plug-in overrides what it needs.
 */
public class ActivityCallbackAdapter {
    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
