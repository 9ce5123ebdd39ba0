/*
 * Lists the log severities; logAsync gives an entry the name INFO when its level is null.
 */
package inc.yukawa.chain.modules.console.core.domain;

public enum LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR
}
