/*
 * Collects criteria for searching log entries: ids, text fields that mirror LogEntry's, level and
 * type lists, and a nested LogErrorFilter for the error part. Every field starts null. Only ids
 * carries a constraint, and that constraint applies only in the Id validation group.
 */
package inc.yukawa.chain.modules.console.core.filter;

import java.util.List;

import javax.validation.constraints.NotEmpty;

public class LogEntryFilter {

    /**
     * When validated with the Id group, this list must hold at least one element; in default-group
     * validation a null or empty list passes.
     */
    @NotEmpty(groups = Id.class)
    private List<String> ids;
    private String name;
    private String transaction;
    private String message;
    private String endpoint;
    /**
     * Levels and types are kept as strings, like LogEntry's level and type, which hold enum names.
     */
    private List<String> levels;
    private List<String> types;
    private String requestUri;
    private String thread;
    private String username;
    private String appId;
    private String appName;
    /**
     * This is a String, while LogEntry's data is a LogData.
     */
    private String data;
    /**
     * Holds the nested criteria for an entry's error, null until set.
     */
    private LogErrorFilter errorFilter;

    public List<String> getIds() {
        return ids;
    }

    /**
     * Stores the list itself, so later changes to it show through the getter.
     */
    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public List<String> getLevels() {
        return levels;
    }

    public void setLevels(List<String> levels) {
        this.levels = levels;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public LogErrorFilter getErrorFilter() {
        return errorFilter;
    }

    public void setErrorFilter(LogErrorFilter errorFilter) {
        this.errorFilter = errorFilter;
    }
}
