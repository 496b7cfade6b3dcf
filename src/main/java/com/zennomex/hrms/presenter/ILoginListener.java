/*
 * Callback for a login outcome: loginSuccess, or loginError with a code and optional string
 * arguments.
 */
package com.zennomex.hrms.presenter;

public interface ILoginListener {
    void loginSuccess();

    void loginError(int code, String... args);
}
