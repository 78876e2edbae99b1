/*
 * Holds an immutable status code and validation message, set once through the Lombok builder on
 * the package-private constructor and read through the getters.
 */
package org.talleto.repo;

public class ValidateProcessRtfsResponse {
    private int statusCode;
    private String validationMessage;

    @lombok.Builder
    ValidateProcessRtfsResponse(int statusCode, String validationMessage) {
        this.statusCode = statusCode;
        this.validationMessage = validationMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getValidationMessage() {
        return validationMessage;
    }
}
