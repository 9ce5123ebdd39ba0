/*
 * Fills in the missing fields of each log entry, from the calling thread's MDC or else from the
 * last started use case, and hands the entry to UseCaseSender. initAsNew() sets both the MDC and
 * the shared last-use-case fields. step() and end() build entries and pass them through
 * logAsync(), and end() then clears both stores. When logAsync fills the id and name, it takes
 * both from the same source, so it never pairs an MDC id with a fallback name.
 */
package inc.yukawa.chain.modules.console.client;

import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.LogLevel;

import java.time.Instant;
import java.util.UUID;

import org.slf4j.MDC;

import reactor.core.publisher.Mono;

/**
 * A {@link CaseLogger} that keeps the current use case in the SLF4J MDC. A thread without one in its MDC,
 * such as the one a reactive call completes on, logs to the use case this logger started last.
 */
public class MDCCaseLogger implements CaseLogger {

    public static final String USE_CASE_ID = "useCaseId";
    public static final String USE_CASE = "useCase";

    private final UseCaseSender sender;
    private final String appName;
    private final String appId;
    /**
     * These fields are volatile, so a thread with no MDC values sees the id and name most recently
     * set by any thread's initAsNew() or end().
     */
    private volatile String lastUseCaseId;
    private volatile String lastUseCase;

    public MDCCaseLogger(UseCaseSender sender, String appName, String appId) {
        this.sender = sender;
        this.appName = appName;
        this.appId = appId;
    }

    @Override
    public void initAsNew(String useCase) {
        lastUseCaseId = UUID.randomUUID().toString();
        lastUseCase = useCase;
        MDC.put(USE_CASE_ID, lastUseCaseId);
        MDC.put(USE_CASE, useCase);
    }

    @Override
    public void step(String name, Object data) {
        LogEntry entry = new LogEntry(LogEntryType.STEP);
        entry.setName(name);
        // A null argument gives no payload; any other object is sent as its String.valueOf text
        // with content type text/plain.
        entry.setData(data != null ? new LogData(String.valueOf(data)) : null);
        // The returned Mono is dropped, but UseCaseSender.send calls the template when it is
        // invoked, so the entry is sent anyway.
        logAsync(entry);
    }

    @Override
    public void end() {
        LogEntry entry = new LogEntry(LogEntryType.END);
        entry.setName(LogEntryType.END.name());
        // The END entry is logged before the fields and the MDC are cleared, so it still carries
        // this use case.
        logAsync(entry);
        lastUseCaseId = null;
        lastUseCase = null;
        MDC.remove(USE_CASE_ID);
        MDC.remove(USE_CASE);
    }

    @Override
    public Mono<LogEntry> logAsync(LogEntry entry) {
        if (entry.getUseCaseId() == null) {
            String useCaseId = MDC.get(USE_CASE_ID);
            entry.setUseCaseId(useCaseId != null ? useCaseId : lastUseCaseId);
            entry.setUseCase(useCaseId != null ? MDC.get(USE_CASE) : lastUseCase);
        }
        // This case arises with no entry id, no MDC id and no fallback, e.g. before any
        // initAsNew() or after end(). The entry then gets a fresh random id of its own, and its
        // use case name stays null.
        if (entry.getUseCaseId() == null) {
            entry.setUseCaseId(UUID.randomUUID().toString());
        }
        if (entry.getTime() == null) {
            entry.setTime(Instant.now());
        }
        if (entry.getLevel() == null) {
            entry.setLevel(LogLevel.INFO.name());
        }
        entry.setAppName(appName);
        entry.setAppId(appId);
        entry.setThread(Thread.currentThread().getName());
        return sender.send(entry);
    }
}
