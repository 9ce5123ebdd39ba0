/*
 * Holds text criteria for the class, message and stack of a LogError, nested in LogEntryFilter as
 * errorFilter; every field starts null.
 */
package inc.yukawa.chain.modules.console.core.filter;

public class LogErrorFilter {

    private String clazz;
    private String message;
    private String stack;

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
