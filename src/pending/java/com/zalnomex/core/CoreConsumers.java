/*
 * Supplies shared Observer instances that each handle one kind of value emitted by core streams:
 * initialization errors, pending preference edits, token errors, a value that is only logged, and
 * errors that are printed. Each constant carries a kind, and accept switches on it to cast the
 * value and pick the action.
 */
package com.zalnomex.core;

import android.content.SharedPreferences;

import functions.Observer;

import com.zalnomex.core.authentication.TokenAuthenticator;

import logging.AuthLogger;

public final class CoreConsumers implements Observer {
    /**
     * These constants use kinds 0 to 4; kind 4 reaches the default branch, so any kind above 3
     * behaves like PRINT_ERROR.
     */
    public static final CoreConsumers LOG_ERROR = new CoreConsumers(0);
    public static final CoreConsumers COMMIT_EDITOR = new CoreConsumers(1);
    public static final CoreConsumers AUTH_ERROR = new CoreConsumers(2);
    public static final CoreConsumers CHECK_BOOLEAN = new CoreConsumers(3);
    public static final CoreConsumers PRINT_ERROR = new CoreConsumers(4);


    @Override
    public final void accept(Object o) {
        switch (this.kind) {
            case 0 :
                GfyCoreInitializer.onInitializationError((Throwable) o);
                break;
            case 1 :
                ((SharedPreferences.Editor) o).commit();
            break;
            case 2 :
                TokenAuthenticator.onTokenError((Throwable) o);
            break;
            case 3 :
                // The received value is ignored; only the info log is written.
                AuthLogger.logInfo();
                break;
            default:
                ((Throwable) o).printStackTrace();
            break;
        }
    }

    public final int kind;



    public CoreConsumers(int kind) {
        this.kind = kind;
    }
}
