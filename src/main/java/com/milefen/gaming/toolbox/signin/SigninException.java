/*
 * The message reads status(code): msg, for example failure(-100) followed by the response message.
 */
package com.milefen.gaming.toolbox.signin;

public class SigninException extends Exception {
    public SigninException(SigninResponse response) {
        super(String.format("%s(%s): %s", response.getStatus(), response.getCode(), response.getMsg()));
    }
}
