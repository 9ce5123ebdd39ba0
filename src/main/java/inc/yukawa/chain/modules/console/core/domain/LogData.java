/*
 * Holds a log payload either as text with a content type or as raw bytes set separately; LogEntry
 * carries it as its data.
 */
package inc.yukawa.chain.modules.console.core.domain;

import java.io.Serializable;

public class LogData implements Serializable {

    private String contentType;
    private String text;
    /**
     * No constructor sets the bytes; they stay null unless setBytes is called, and the array is
     * stored as given.
     */
    private byte[] bytes;

    public LogData() {
    }

    /**
     * Marks the text as "text/plain"; MDCCaseLogger.step builds its payloads this way from
     * String.valueOf of the step data.
     */
    public LogData(String text) {
        this("text/plain", text);
    }

    public LogData(String contentType, String text) {
        this.contentType = contentType;
        this.text = text;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
