/*
 * Turns each typed KafkaTemplate into an asynchronous write DAO for use cases, log entries,
 * payload data and errors. Each DAO sends to its template's default topic. The payload and error
 * DAOs are then combined with their stores into composite repositories. Those repositories exist
 * only under the usecase-aspect, all-aspects or default profiles, while the DAOs and the JSON
 * WebClient are always created. A template without a default topic stops the context at startup.
 */
package inc.yukawa.chain.modules.console.config;

import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.base.mono.repos.CompositeRepos;
import inc.yukawa.chain.kafka.dao.mono.KafkaAsyncWriteDao;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.repo.ErrorStore;
import inc.yukawa.chain.modules.console.repo.PayloadStore;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.util.Assert;
import org.springframework.web.reactive.function.client.WebClient;

@Configuration
public class DaoConfig {

    @Bean("console.UseCaseDao")
    public MonoWriteDao<String, UseCase> logEntryDao(KafkaTemplate<String, UseCase> template) {
        // Assert.hasText throws IllegalArgumentException when the default topic is null or blank,
        // which aborts bean creation. Each DAO bean below runs the same check.
        Assert.hasText(template.getDefaultTopic(), "usecase event topic");
        return new KafkaAsyncWriteDao<>(template);
    }

    @Bean("console.LogEntryDao")
    public MonoWriteDao<String, LogEntry> logEntryEventDao(KafkaTemplate<String, LogEntry> template) {
        Assert.hasText(template.getDefaultTopic(), "usecase event topic");
        return new KafkaAsyncWriteDao<>(template);
    }

    @Bean("console.LogDataDao")
    public MonoWriteDao<String, LogData> logDataDao(KafkaTemplate<String, LogData> template) {
        Assert.hasText(template.getDefaultTopic(), "usecase payload topic");
        return new KafkaAsyncWriteDao<>(template);
    }

    @Bean("console.LogErrorDao")
    public MonoWriteDao<String, LogError> logErrorDao(KafkaTemplate<String, LogError> template) {
        Assert.hasText(template.getDefaultTopic(), "usecase error topic");
        return new KafkaAsyncWriteDao<>(template);
    }

    /**
     * The MonoWriteDao parameter is matched by its generic type, so the LogData DAO declared above
     * is injected.
     */
    @Bean("console.PayloadRepository")
    @Profile({"usecase-aspect", "all-aspects", "default"})
    public CompositeRepos<String, LogData, LogData> payloadRepository(PayloadStore payloadStore,
                                                                      MonoWriteDao<String, LogData> logDataDao) {
        // The empty braces create an anonymous subclass. The store and the write DAO fill the
        // first and third constructor slots, and the second slot is null.
        return new CompositeRepos<String, LogData, LogData>(payloadStore, null, logDataDao) {};
    }

    @Bean("console.ErrorRepository")
    @Profile({"usecase-aspect", "all-aspects", "default"})
    public CompositeRepos<String, LogError, LogError> errorRepository(ErrorStore errorStore,
                                                                      MonoWriteDao<String, LogError> logErrorDao) {
        return new CompositeRepos<String, LogError, LogError>(errorStore, null, logErrorDao) {};
    }

    /**
     * Every request from this client gets JSON Accept and Content-Type headers, unless the request
     * itself sets those headers.
     */
    @Bean("console.StoreWebClient")
    public WebClient storeWebClient() {
        return WebClient.builder()
                .defaultHeader("Accept", "application/json")
                .defaultHeader("Content-Type", "application/json")
                .build();
    }
}
