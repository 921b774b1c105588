/*
 * Checked exception that carries the failure message of a picture request.
 */
package com.selnetro.deprecated.picture;

public class PictureException extends Exception {

    public PictureException(String errorMessage) {
        super(errorMessage);
    }
}
