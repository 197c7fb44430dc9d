// Stand-in for Cling's ActionException: a UPnP error code and message from a failed action.
package org.teleal.cling.model.action;

import org.teleal.cling.model.types.ErrorCode;

public class ActionException extends Exception {
    private final int errorCode;

    public ActionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ActionException(ErrorCode errorCode, String message) {
        this(errorCode, message, null);
    }

    public ActionException(ErrorCode errorCode, String message, Throwable cause) {
        super(errorCode.getDescription() + ". " + message, cause);
        this.errorCode = errorCode.getCode();
    }

    @Override
    public String toString() {
        return "(" + errorCode + ") " + getMessage();
    }
}
