package inc.yukawa.chain.modules.console.client;

import inc.yukawa.chain.modules.console.core.domain.LogEntry;

import reactor.core.publisher.Mono;

/**
 * Logs the steps of a use case to the console.
 */
public interface CaseLogger {

    /**
     * Starts a new use case of the given name, the current one from now on.
     */
    void initAsNew(String useCase);

    void step(String name, Object data);

    void end();

    /**
     * Sends the entry, completed with the current use case and this application where it lacks them.
     */
    Mono<LogEntry> logAsync(LogEntry entry);
}
