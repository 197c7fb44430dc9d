// Stand-in for Cling's ErrorCode: the UPnP control error codes the stand-in devices answer with.
package org.teleal.cling.model.types;

public enum ErrorCode {
    INVALID_ACTION(401, "No action by that name at this service"),
    INVALID_ARGS(402, "Not enough IN arguments, too many or one of the wrong value"),
    ACTION_FAILED(501, "Current state of service prevents invoking that action"),
    /**
     * Cling keeps these service-specific codes out of ErrorCode, in per-service enums of its
     * support library.
     */
    NO_SUCH_OBJECT(701, "No such object"),
    TRANSITION_NOT_AVAILABLE(701, "Transition not available"),
    SEEK_MODE_NOT_SUPPORTED(710, "Seek mode not supported"),
    ILLEGAL_SEEK_TARGET(711, "Illegal seek target"),
    RESOURCE_NOT_FOUND(716, "Resource not found"),
    INVALID_INSTANCE_ID(718, "Invalid InstanceID");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
