/*
 * Carries one console log record: the use case it belongs to, what happened (type, name, level,
 * message, payload, error) and where it happened (app, thread, endpoint, request URI, user).
 * MDCCaseLogger fills in its use case, time, level, app and thread. UseCaseSender uses useCaseId
 * as the Kafka key, so all entries of one use case share a key. Type and level are kept as strings
 * that hold enum names, not as the enums.
 */
package inc.yukawa.chain.modules.console.core.domain;

import java.io.Serializable;
import java.time.Instant;

public class LogEntry implements Serializable {

    private String id;
    /**
     * Entries that go through logAsync always leave with this set: from the entry itself, the MDC,
     * the last use case, or else a random UUID.
     */
    private String useCaseId;
    private String parentUseCaseId;
    private String useCase;
    private String name;
    /**
     * The constructors set this to a LogEntryType name such as "STEP", but the setter accepts any
     * string.
     */
    private String type;
    /**
     * Holds a LogLevel name; logAsync sets "INFO" when it is null.
     */
    private String level;
    private String transaction;
    /**
     * logAsync stamps Instant.now() only when this is null, so a time the caller set is kept.
     */
    private Instant time;
    private String appId;
    private String appName;
    private LogData data;
    private LogError error;
    private String endpoint;
    private String message;
    private boolean resend;
    /**
     * Holds the name of the thread that called logAsync; logAsync overwrites it on each call.
     */
    private String thread;
    private String username;
    private String requestUri;

    public LogEntry() {
    }

    /**
     * A null type throws NullPointerException here.
     */
    public LogEntry(LogEntryType type) {
        this.type = type.name();
    }

    /**
     * An entry built with its own id keeps that id in logAsync. Its use case name is then not
     * filled in from the MDC and stays null unless set.
     */
    public LogEntry(String useCaseId, LogEntryType type) {
        this(type);
        this.useCaseId = useCaseId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getUseCase() {
        return useCase;
    }

    public void setUseCase(String useCase) {
        this.useCase = useCase;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public Instant getTime() {
        return time;
    }

    public void setTime(Instant time) {
        this.time = time;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public LogData getData() {
        return data;
    }

    public void setData(LogData data) {
        this.data = data;
    }

    public LogError getError() {
        return error;
    }

    public void setError(LogError error) {
        this.error = error;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isResend() {
        return resend;
    }

    public void setResend(boolean resend) {
        this.resend = resend;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }
}
