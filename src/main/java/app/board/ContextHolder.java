package app.board;

import android.content.Context;

public class ContextHolder {
    public Context context;

    // the single shared instance.
    public static ContextHolder instance;

    //get static instance and create if necessary.
    public static ContextHolder getInstance() {
        // The null check outside the lock skips locking once the instance exists; the check inside
        // stops two racing callers from both creating one.
        if (instance == null) {
            synchronized (ContextHolder.class) {
                if (instance == null) {
                    instance = new ContextHolder();
                }
            }
        }
        return instance;
    }
}
