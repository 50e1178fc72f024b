/*
 * Wraps a server ErrorMessage in a Throwable and turns arbitrary failures into one.
 * fromRawThrowable checks the failure's type in a fixed order. HTTP errors are read from the
 * response body as JSON, I/O failures become a connectivity message, and anything else becomes a
 * generic internal error. Callers can therefore always read a non-null code from getErrorMessage
 * on a converted exception.
 */
package com.zalnomex.core.authentication;

import com.zalnomex.core.gfycatapi.pojo.ErrorMessage;
import com.zalnomex.core.gfycatapi.pojo.GenericResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.HttpException;

public class ErrorMessageException extends Throwable {
    private final ErrorMessage errorMessage;

    public static ErrorMessageException fromRawThrowable(Throwable t) {
        // Already converted exceptions pass through unchanged, so mapping the same error twice
        // does not wrap it again.
        if (t instanceof ErrorMessageException) {
            return (ErrorMessageException) t;
        }

        if (t instanceof HttpException) {
            HttpException httpException = (HttpException) t;
            GenericResponse genericResponse;
            try {
                // Read and parse failures (JsonParseException) around this read map to WrongServerResponse.
                genericResponse = new Gson().fromJson(httpException.response().errorBody().charStream(), GenericResponse.class);
            } catch (JsonParseException e) {
                return new ErrorMessageException(new ErrorMessage("WrongServerResponse", "Wrong error message format."));
            }

            // A body that parses but lacks the error object or its code gets the same fallback;
            // for example, an empty body makes Gson return null here.
            if (genericResponse == null || genericResponse.getErrorMessage() == null || genericResponse.getErrorMessage().getCode() == null) {
                return new ErrorMessageException(new ErrorMessage("WrongServerResponse", "Wrong error message format."));
            }
            return new ErrorMessageException(genericResponse.getErrorMessage());
        }
        if (t instanceof IOException) {
            // Any other IOException, such as a network failure with no HTTP response, is reported
            // as a connectivity problem.
            return new ErrorMessageException(new ErrorMessage("NoResponseFromServer", "Please check internet connection."));
        }
        // Every remaining Throwable, including runtime exceptions, maps to this generic error.
        return new ErrorMessageException(new ErrorMessage("InternalApplicationError", "Please try again later."));
    }

    public ErrorMessageException(ErrorMessage errorMessage_) {
        errorMessage = errorMessage_;
    }

    public ErrorMessage getErrorMessage() {return errorMessage;}

    @Override
    public String toString() {
        return "ErrorMessageException{" + "errorMessage=" +
                errorMessage +
                '}';
    }
}
