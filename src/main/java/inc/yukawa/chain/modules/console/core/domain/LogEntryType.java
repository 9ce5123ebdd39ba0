/*
 * Lists the kinds of log entry; LogEntry stores the chosen kind's name.
 */
package inc.yukawa.chain.modules.console.core.domain;

public enum LogEntryType {
    STEP, END, MANUAL_END, ERROR, DELETE
}
