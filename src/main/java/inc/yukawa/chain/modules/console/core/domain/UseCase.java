/*
 * Summarises one use case for the console: its id and optional parent, name, status, start and end
 * times, app, request URI and transaction, and optionally its step entries. It has only the
 * implicit no-argument constructor, so every field starts null until it is set.
 */
package inc.yukawa.chain.modules.console.core.domain;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

public class UseCase implements Serializable {

    private String useCaseId;
    private String parentUseCaseId;
    private String name;
    /**
     * Holds one of STARTED, ENDED or ERROR, or null when unset.
     */
    private UseCaseStatus status;
    private Instant start;
    /**
     * Stays null until set, as does start.
     */
    private Instant end;
    private String appName;
    private String requestUri;
    private String transaction;
    /**
     * The list is stored and returned as given, so a caller that changes it changes this use
     * case's steps.
     */
    private List<LogEntry> steps;

    public String getUseCaseId() {
        return useCaseId;
    }

    public void setUseCaseId(String useCaseId) {
        this.useCaseId = useCaseId;
    }

    public String getParentUseCaseId() {
        return parentUseCaseId;
    }

    public void setParentUseCaseId(String parentUseCaseId) {
        this.parentUseCaseId = parentUseCaseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UseCaseStatus getStatus() {
        return status;
    }

    public void setStatus(UseCaseStatus status) {
        this.status = status;
    }

    public Instant getStart() {
        return start;
    }

    public void setStart(Instant start) {
        this.start = start;
    }

    public Instant getEnd() {
        return end;
    }

    public void setEnd(Instant end) {
        this.end = end;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public List<LogEntry> getSteps() {
        return steps;
    }

    public void setSteps(List<LogEntry> steps) {
        this.steps = steps;
    }
}
