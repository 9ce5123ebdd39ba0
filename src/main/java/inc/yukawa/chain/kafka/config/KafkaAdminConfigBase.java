package inc.yukawa.chain.kafka.config;

import java.util.Collections;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.config.TopicConfig;

/**
 * Base of a module's Kafka admin configuration: its NewTopic beans are created at start by Spring Boot's KafkaAdmin.
 */
public abstract class KafkaAdminConfigBase {

    protected NewTopic initTopic(NewTopic topic) {
        return topic.configs(Collections.singletonMap(TopicConfig.CLEANUP_POLICY_CONFIG, TopicConfig.CLEANUP_POLICY_DELETE));
    }

    protected NewTopic initCompactTopic(NewTopic topic) {
        return initTopic(topic)
                .configs(Collections.singletonMap(TopicConfig.CLEANUP_POLICY_CONFIG, TopicConfig.CLEANUP_POLICY_COMPACT));
    }
}
