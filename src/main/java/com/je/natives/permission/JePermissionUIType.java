package com.je.natives.permission;

/**
 * How a permission request is presented: a banner over the system prompt, a tip, or a question first.
 */
public enum JePermissionUIType {
    TopUI,
    TipUI,
    AskUI
}
