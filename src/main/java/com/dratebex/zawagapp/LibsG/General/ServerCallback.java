/*
 * Defines the one method a request's caller implements to receive the status code and its data
 * once the server has answered.
 */
package com.dratebex.zawagapp.LibsG.General;

import org.json.JSONObject;

/**
 * Result of a server request: status is the result code chosen by the model ("1" for success),
 * msgs the data that came with it, which may be null.
 */
public interface ServerCallback {
    void onSuccess(String status, JSONObject msgs);
}
