/*
 * Sign-in reply; the constructor forwards code, status and message to ApiResponse.
 */
package com.milefen.gaming.toolbox.signin;

import com.milefen.gaming.toolbox.ApiResponse;

public class SigninResponse extends ApiResponse {
    public SigninResponse(int code, String status, String msg) {
        super(code, status, msg);
    }
}
