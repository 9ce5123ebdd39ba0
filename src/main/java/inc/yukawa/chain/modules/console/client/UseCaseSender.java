package inc.yukawa.chain.modules.console.client;

import inc.yukawa.chain.modules.console.core.domain.LogEntry;

import org.springframework.kafka.core.KafkaTemplate;

import reactor.core.publisher.Mono;

/**
 * Sends log entries to the console's event topic, keyed by their use case.
 */
public class UseCaseSender {

    private final KafkaTemplate<String, LogEntry> template;

    public UseCaseSender(KafkaTemplate<String, LogEntry> template) {
        this.template = template;
    }

    /**
     * Sends the entry at once.
     *
     * @return the entry, once the topic has it
     */
    public Mono<LogEntry> send(LogEntry entry) {
        return Mono.fromFuture(template.sendDefault(entry.getUseCaseId(), entry).completable()).thenReturn(entry);
    }
}
