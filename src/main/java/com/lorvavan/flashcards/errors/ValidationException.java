/*
 * Checked exception holding just the message text given by the code that throws it.
 */
package com.lorvavan.flashcards.errors;

public class ValidationException extends Exception {
    public ValidationException(String errorText){
        super(errorText);
    }
}
