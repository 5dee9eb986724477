package com.hjq.permissions;

/**
 * Stand-in for XXPermissions' Permission: the names of the permissions this project asks for by
 * constant.
 */
public final class Permission {
    /**
     * Special: granted in the system's overlay settings, not by a runtime prompt.
     */
    public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";

    private Permission() {
    }
}
