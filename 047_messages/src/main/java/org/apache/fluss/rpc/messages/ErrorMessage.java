package org.apache.fluss.rpc.messages;

/** A response or part of one that may carry an error code and message. */
public interface ErrorMessage {

    boolean hasErrorCode();

    int getErrorCode();

    ErrorMessage setErrorCode(int errorCode);

    ErrorMessage clearErrorCode();

    boolean hasErrorMessage();

    String getErrorMessage();

    ErrorMessage setErrorMessage(String errorMessage);

    ErrorMessage clearErrorMessage();
}
