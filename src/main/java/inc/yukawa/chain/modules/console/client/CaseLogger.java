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
     * Sends the entry as one of this application's, in the current use case unless it names its own.
     */
    Mono<LogEntry> logAsync(LogEntry entry);
}
