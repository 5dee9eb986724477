package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' OnPermissionCallback: the answer to a request. onGranted gets the
 * granted permissions (all: every one asked for was granted), onDenied the denied ones (never:
 * one of them was denied for good, so no prompt will come again).
 */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
