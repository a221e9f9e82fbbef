/*
 * Unchecked exception that the converters throw, carrying either a message or a wrapped cause.
 */
package com.belveria.data.converters;

public class EntityConverterException extends RuntimeException {
    public EntityConverterException(String detailMessage) {
        super(detailMessage);
    }

    public EntityConverterException(Exception e) {
        super(e);
    }


}
