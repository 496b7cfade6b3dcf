package com.zennomex.location;

/**
 * The answer to a start or stop of location reporting.
 */
public interface LocationCallback {
    void onSuccess();

    void onError(String message);
}
