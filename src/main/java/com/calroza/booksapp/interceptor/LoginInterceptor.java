package com.calroza.booksapp.interceptor;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.calroza.booksapp.model.RedirectInfo;
import com.jalrorix.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;

@Interceptor(priority = 5)
public class LoginInterceptor implements IInterceptor {

    /**
     * Set in init and used by process to read preferences.
     */
    private Context context;

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        Log.e("testService", LoginInterceptor.class.getName() + " has process.");

        // Only a postcard whose path equals this value can be held back; every other one continues
        // untouched.
        if (postcard.getPath().equals("/jalrorix/SYOnkeyLogin")){
            // While first_login_warning is true (also when unset), navigation stops and a
            // RedirectInfo event is posted instead.
            if (PreferenceUtil.getSharePref(context, "first_login_warning", true)) {
                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.redirect = postcard.getExtras().getString("redirect");
                EventBus.getDefault().post(redirectInfo);
                callback.onInterrupt(null);
            }
            else {
                callback.onContinue(postcard);
            }
            Log.e("testService", LoginInterceptor.class.getName() + " 进行了拦截处理！");
        } else {
            callback.onContinue(postcard);               //直接放行
        }

    }

    @Override
    public void init(Context context) { // 拦截器的初始化
        this.context = context;
        Log.e("testService", LoginInterceptor.class.getName() + " has init.");
    }
}
