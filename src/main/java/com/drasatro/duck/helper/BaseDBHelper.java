/*
 * Static helpers for the database helper classes: they read login state and the current user from
 * the UserHelper singleton, and declare a no-argument callback interface.
 */
package com.drasatro.duck.helper;

import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.model.User;

import org.greenrobot.greendao.query.WhereCondition;

public class BaseDBHelper {

    public static WhereCondition getUserCondition(){
        return null;
    }

    public static boolean isLogin(){
        return UserHelper.getInstance().isLogin();
    }

    public static User getUser(){
        return UserHelper.getInstance().getUser();
    }

    public interface Callback {
        void callback();
    }

}
