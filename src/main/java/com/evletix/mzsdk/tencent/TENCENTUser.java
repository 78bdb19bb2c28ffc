/*
 * User adapter that initializes the shared TENCENTSDK singleton when constructed, using the
 * activity and MZSDK's SDK params, then routes login, custom login and logout calls to that same
 * instance.
 */
package com.evletix.mzsdk.tencent;

import android.app.Activity;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.MZUserAdapter;
import com.evletix.mzsdk.utils.Arrays;

public class TENCENTUser extends MZUserAdapter {
    private String[] supportedMethods;
    private Activity context;

    public TENCENTUser(Activity context) {
        this.context = context;

        // isSupportMethod reports only the names in this list, so a method added to this class
        // must also be added here for callers to see it as supported.
        this.supportedMethods = new String[]{"login","loginCustom", "logout"};

        //初始化
        TENCENTSDK.getInstance().initSDK(context, MZSDK.getInstance().getSDKParams());
    }

    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }

    @Override
    public void login() {
        //调用TX登录
        TENCENTSDK.getInstance().login();
    }

    @Override
    public void loginCustom(String loginType) {
        TENCENTSDK.getInstance().loginCustom(loginType);
    }

    @Override
    public void logout() {
        //调用TX账号退出
        TENCENTSDK.getInstance().logout();
    }
}
