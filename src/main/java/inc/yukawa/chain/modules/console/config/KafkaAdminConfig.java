/*
 * Every topic bean shares the same partition count and replication factor. The event topic goes
 * through the inherited initTopic, while the data, payload and error topics go through
 * initCompactTopic. A REST client pointed at the Connect URL feeds the connector admin, which is
 * given exactly one connector definition, keyed by its prefixed name.
 */
package inc.yukawa.chain.modules.console.config;

import inc.yukawa.chain.kafka.config.KafkaAdminConfigBase;
import inc.yukawa.chain.kafka.connect.admin.ConnectAdmin;
import inc.yukawa.chain.kafka.connect.admin.ConnectClient;
import inc.yukawa.chain.kafka.connect.admin.ConnectClientWebFlux;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.admin.NewTopic;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.function.client.WebClient;

/**
 * Kafka admin configuration, defining the console topics and the Elasticsearch sink connector.<br>
 */
@Configuration
public class KafkaAdminConfig extends KafkaAdminConfigBase {

    /**
     * Defaults to 2 when chain.console.topic.partitions is not set.
     */
    @Value("${chain.console.topic.partitions:2}")
    private int partitions;

    /**
     * Declared as a short because the NewTopic constructor takes the replication factor as a
     * short. Defaults to 1.
     */
    @Value("${chain.console.topic.replication:1}")
    private short replication;

    /**
     * Has no default, so startup fails if app.prefix is missing. It is prepended to both the
     * connector name and the topic pattern.
     */
    @Value("${app.prefix}")
    protected String appPrefix;

    @Value("${chain.admin.connect.rest.url}")
    protected String connectUrl;

    @Value("${chain.admin.connect.elastic.url}")
    protected String elasticUrl;


    @Bean("console.KafkaConnectClient")
    public ConnectClient kafkaConnectClient() {
        return new ConnectClientWebFlux(WebClient.builder()
                .baseUrl(connectUrl)
                .build());
    }

    @Bean("console.KafkaConnectAdmin")
    public ConnectAdmin kafkaConnectAdmin(@Qualifier("console.KafkaConnectClient") ConnectClient kafkaConnectClient) {
        Map<String, Object> config = new HashMap<>();

        config.put("connector.class", "io.confluent.connect.elasticsearch.ElasticsearchSinkConnector");
        config.put("type.name", "_doc");
        config.put("errors.log.include.messages", "true");
        // A record with a null value deletes the document that has the record's key. Because
        // key.ignore is false, the key becomes the document id.
        config.put("behavior.on.null.values", "delete");
        // Left empty because the connector picks its topics through topics.regex below.
        config.put("topics", "");
        config.put("name", appPrefix + "console-elastic-data");
        config.put("connection.url", elasticUrl);
        // Values are read as plain JSON without an embedded schema, which matches the
        // JsonSerializer that the console's producers use.
        config.put("value.converter", "org.apache.kafka.connect.json.JsonConverter");
        config.put("value.converter.schemas.enable", "false");
        config.put("key.converter.schemas.enable", "false");
        config.put("key.ignore", "false");
        config.put("errors.log.enable", "false");
        // Matches any topic named prefix, then console-, then any text, then -data. With prefix
        // dev-, a topic called dev-console-usecase-data would be indexed.
        config.put("topics.regex", appPrefix + "console-.*-data");
        // Connections to Elasticsearch and reads from it time out after 5000 ms.
        config.put("connection.timeout.ms", "5000");
        config.put("read.timeout.ms", "5000");
        config.put("schema.ignore", "true");
        config.put("behavior.on.malformed.documents", "warn");
        Map<String, Map<String, Object>> connectors = new HashMap<>();
        connectors.put(appPrefix + "console-elastic-data", config);

        return new ConnectAdmin(kafkaConnectClient, connectors);
    }

    @Bean("console.UseCaseEventTopic")
    public NewTopic useCaseEventTopic(@Value("${chain.console.usecase.event.topic}") String useCaseTopic) {
        // Of the topics declared here, only the event topic is created without compaction.
        return initTopic(new NewTopic(useCaseTopic, partitions, replication));
    }

    @Bean("console.UseCaseDataTopic")
    public NewTopic useCaseDataTopic(@Value("${chain.console.usecase.data.topic}") String useCaseTopic) {
        return initCompactTopic(new NewTopic(useCaseTopic, partitions, replication));
    }

    @Bean("console.LogPayloadTopic")
    public NewTopic logPayloadTopic(@Value("${chain.console.usecase.payload.topic}") String payloadTopic) {
        return initCompactTopic(new NewTopic(payloadTopic, partitions, replication));
    }

    @Bean("console.LogErrorTopic")
    public NewTopic logErrorTopic(@Value("${chain.console.usecase.error.topic}") String errorTopic) {
        return initCompactTopic(new NewTopic(errorTopic, partitions, replication));
    }

}
