package inc.yukawa.chain.modules.console.client.config;

import inc.yukawa.chain.modules.console.client.UseCaseSender;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;

import org.springframework.context.annotation.Bean;
import org.springframework.kafka.core.KafkaTemplate;

/**
 * Base of the console client's configuration: log entries go out through the template of the event topic.
 */
public abstract class KafkaConsoleClientConfigBase {

    /**
     * The context must hold a KafkaTemplate<String, LogEntry>, or this bean cannot be created.
     */
    @Bean
    public UseCaseSender useCaseSender(KafkaTemplate<String, LogEntry> logEntryProducer) {
        return new UseCaseSender(logEntryProducer);
    }
}
