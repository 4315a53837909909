/*
 * Checked exception whose only state is the message passed to its constructor.
 */
package com.lorvavan.flashcards.errors;

public class LoadException extends Exception {
    public LoadException(String errorText){
        super(errorText);
    }
}
