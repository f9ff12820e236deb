// Stand-in for Google Cast (com.google.android.gms.cast.framework.CastContext): one shared context
// whose session manager never has a session (no cast device exists here).
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    /**
     * Cast requires the main thread here and throws IllegalStateException otherwise; this stub
     * works on any thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
