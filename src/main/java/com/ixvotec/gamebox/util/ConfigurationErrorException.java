/*
 * An unchecked exception carrying only a message, so it can be thrown without being declared.
 */
package com.ixvotec.gamebox.util;

/**
 * Thrown in debug builds when the host app's manifest lacks a required setting.
 */
public class ConfigurationErrorException extends RuntimeException {
    public ConfigurationErrorException(String message) {
        super(message);
    }
}
