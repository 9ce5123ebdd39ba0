/*
 * Records an error as three strings (class name, message and stack text) rather than as a
 * Throwable; LogEntry holds it in its error field.
 */
package inc.yukawa.chain.modules.console.core.domain;

import java.io.Serializable;

public class LogError implements Serializable {

    private String clazz;
    private String message;
    private String stack;

    public LogError() {
    }

    /**
     * Takes the values in the order class, message, stack, and checks none of them.
     */
    public LogError(String clazz, String message, String stack) {
        this.clazz = clazz;
        this.message = message;
        this.stack = stack;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }
}
