package inc.yukawa.chain.kafka.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.config.TopicConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.kafka.KafkaException;
import org.springframework.kafka.core.KafkaAdmin;

/**
 * Base of a module's Kafka admin configuration: its NewTopic beans are created at start by Spring Boot's KafkaAdmin.
 */
public abstract class KafkaAdminConfigBase {
    private static final Logger LOG = LoggerFactory.getLogger(KafkaAdminConfigBase.class);

    private final List<String> topics = new ArrayList<>();

    protected NewTopic initTopic(NewTopic topic) {
        topics.add(topic.name());
        return topic.configs(Collections.singletonMap(TopicConfig.CLEANUP_POLICY_CONFIG, TopicConfig.CLEANUP_POLICY_DELETE));
    }

    protected NewTopic initCompactTopic(NewTopic topic) {
        return initTopic(topic)
                .configs(Collections.singletonMap(TopicConfig.CLEANUP_POLICY_CONFIG, TopicConfig.CLEANUP_POLICY_COMPACT));
    }

    @EventListener(ApplicationReadyEvent.class)
    public void logTopics(ApplicationReadyEvent event) {
        try {
            event.getApplicationContext().getBean(KafkaAdmin.class).describeTopics(topics.toArray(new String[0]))
                    .forEach((name, topic) -> LOG.info("topic {} created, {} partitions", name, topic.partitions().size()));
        } catch (KafkaException e) {
            LOG.error("topics {} not created", topics, e);
        }
    }
}
