/*
 * Builds JSON request bodies and checks wrapped server responses. check and checkListnull look
 * only at RowsWrapper and RowsWrapperList. For those, a code other than 200 goes to tologin and
 * returns false. Any other object, and null, falls through to true. tologin treats 401 as an
 * expired session and sends the user back to the login screen.
 */
package com.jaltatix.sleep.utils;

import android.content.Intent;

import com.jaltatix.sleep.activity.LoginActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import zzw.library.App;
import zzw.library.http.api.RowsWrapper;
import zzw.library.http.api.RowsWrapperList;
import zzw.library.util.L;
import zzw.library.util.PreferenceUtils;
import zzw.library.util.Utils;

public class NetUtil<T> {



    /**
     * 描述：创建RequestBody
     *
     * @param args json字符串
     * @return 返回RequestBody
     */
    public static RequestBody createBody(String args) {
        // Tags the string as UTF-8 JSON; the string is sent as given, so the caller must pass JSON
        // that is already serialized.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), args);
    }

    /**
     * A RowsWrapper with code 200 returns true at once. A RowsWrapperList with code 200 first
     * passes through refreshToken. For example, code 500 on a RowsWrapper shows its msg and
     * returns false.
     */
    public static boolean check(Object t) {
        if (t instanceof RowsWrapper) {
            if (t == null) {
                return false;
            } else {
                if (((RowsWrapper) t).getCode() != 200) {
                    tologin(t);
                    return false;
                }

                return true;
            }
        } else if (t instanceof RowsWrapperList) {
            if (t == null) {
                return false;
            } else {
                if (((RowsWrapperList) t).getCode() != 200) {
                    tologin(t);
                    return false;
                } else {
                    refreshToken(t);
                }
            }
        }
        return true;
    }

    /**
     * Returns the same result as check for every input. The only difference is that a RowsWrapper
     * with code 200 also goes through refreshToken.
     */
    public static boolean checkListnull(Object t) {
        if (t instanceof RowsWrapper) {
            if (t == null) {
                return false;
            } else {
                if (((RowsWrapper) t).getCode() != 200) {
                    tologin(t);
                    return false;
                } else {
                    refreshToken(t);
                }
            }
        } else if (t instanceof RowsWrapperList) {
            if (t == null) {
                return false;
            } else {
                if (((RowsWrapperList) t).getCode() != 200) {
                    tologin(t);
                    return false;
                } else {
                    refreshToken(t);
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * For code 401 on either wrapper, removes the stored TOKEN preference and starts
     * LoginActivity. NEW_TASK is needed because the start uses the application context, and
     * CLEAR_TASK drops the existing back stack. It then clears the in-memory login user and shows
     * the re-login text.
     */
    private static void tologin(Object obj) {
        if (obj instanceof RowsWrapper) {
            RowsWrapper rowsWrapper = (RowsWrapper) obj;
            if (rowsWrapper.getCode() == 401) {
                PreferenceUtils.remove("TOKEN");
                Intent intent = new Intent(Utils.getContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Utils.getContext().startActivity(intent);
                App.app().getLoginUser().clearUser();
                L.t("请重新登录");
            } else {
                // Only a RowsWrapper shows the server's msg for other codes. A failing
                // RowsWrapperList that is not 401 shows nothing.
                L.t(rowsWrapper.getMsg());
            }
        } else if (obj instanceof RowsWrapperList) {
            RowsWrapperList rowsWrapperList = (RowsWrapperList) obj;
            if (rowsWrapperList.getCode() == 401) {
                PreferenceUtils.remove("TOKEN");
                Intent intent = new Intent(Utils.getContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Utils.getContext().startActivity(intent);
                App.app().getLoginUser().clearUser();
                L.t("请重新登录");
            }
        }

    }


    // Token refresh is not handled here.
    private static void refreshToken(Object obj) {
        if (obj instanceof RowsWrapper) {
        } else if (obj instanceof RowsWrapperList) {
        }

    }
}
