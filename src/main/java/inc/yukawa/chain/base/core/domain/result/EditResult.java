/*
 * Reports the outcome of one edit: the operation, the class name of the edited type, the key and a
 * growing list of ResultDetail messages.
 */
package inc.yukawa.chain.base.core.domain.result;

import java.util.ArrayList;
import java.util.List;

public class EditResult {

    private String operation;
    private String type;
    private String key;
    /**
     * Starts as an empty list, so addMessage works on an instance from any constructor, including
     * the no-argument one.
     */
    private List<ResultDetail> messages = new ArrayList<>();

    public EditResult() {
    }

    /**
     * Stores the full class name, so a Class for Foo in package a.b gives type "a.b.Foo". A null
     * type throws NullPointerException here.
     */
    public EditResult(String operation, Class<?> type, String key) {
        this.operation = operation;
        this.type = type.getName();
        this.key = key;
    }

    public EditResult(String operation, Class<?> type, String key, ResultDetail detail) {
        this(operation, type, key);
        addMessage(detail);
    }

    public void addMessage(ResultDetail detail) {
        messages.add(detail);
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<ResultDetail> getMessages() {
        return messages;
    }

    public void setMessages(List<ResultDetail> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        // Joins the four parts with single spaces; a null part prints as null.
        return operation + " " + type + " " + key + " " + messages;
    }
}
