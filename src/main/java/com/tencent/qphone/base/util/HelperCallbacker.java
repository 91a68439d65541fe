package com.tencent.qphone.base.util;

/**
 * The application's listener for the account engine's connection events; the app hands one out
 * through BaseApplication.getHelpCallbacker().
 */
public abstract class HelperCallbacker {
}
