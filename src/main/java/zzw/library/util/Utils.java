/*
 * Gives static access to the context that App.app() returns.
 */
package zzw.library.util;

import android.content.Context;

import zzw.library.App;

public final class Utils {
    private Utils() {
    }

    /** The application context. */
    public static Context getContext() {
        return App.app();
    }
}
