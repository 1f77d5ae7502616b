/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.dianping.dataservice.mapi;

public class ModelParseException extends Exception {
    public ModelParseException(String message) {
        super(message);
    }
}
