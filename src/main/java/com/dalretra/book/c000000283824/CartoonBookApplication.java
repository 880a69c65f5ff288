/*
 * Keeps the login flag and the current user's MSISDN in the Android Application object, reached
 * through a static accessor; onCreate registers the system-created instance and clears the login
 * flag.
 */
package com.dalretra.book.c000000283824;

import android.app.Application;

import com.dalretra.book.c000000283824.util.Tool;

public class CartoonBookApplication extends Application {
    private boolean isLogin = false;
    private static CartoonBookApplication cartoonBookApplication = null;
    /**
     * Starts as an empty string rather than null, but the setter stores any value given, null
     * included.
     */
    private String currentUserMsisdn="";
    public static synchronized CartoonBookApplication getInstance() {
        // onCreate sets the instance that the system created; one is made here only if asked before.
        if (cartoonBookApplication == null) {
            cartoonBookApplication = new CartoonBookApplication();
        }
        return cartoonBookApplication;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        cartoonBookApplication = this;
        // Login state is held only in memory, so each new process starts logged out; every change
        // is also logged through Tool.printLog.
        setLoginState(false);
    }
    
    public boolean isLogin() {
        return isLogin;
    }
    
    public void setLoginState(boolean loginState) {
        this.isLogin = loginState;
        Tool.printLog("setLoginState:"+loginState);
    }
    
    public void setCurrentUserMsisdn(String msisdn){
        this.currentUserMsisdn=msisdn;
    }
    public String getCurrentUserMsisdn(){
        return this.currentUserMsisdn;
    }
}
