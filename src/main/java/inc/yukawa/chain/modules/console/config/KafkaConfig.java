/*
 * Supplies the settings that the console's Kafka clients share: a Jackson mapper extended for
 * java.time values, producer settings with a larger request limit, three Kafka Streams property
 * sets, and a typed template for each console topic. Every template writes string keys and JSON
 * values through the same overridden mapper. Each template's topic becomes its default topic,
 * which the DAO configuration requires. The three streams property sets differ only in
 * application.id, so each forms its own consumer group and state namespace.
 */
package inc.yukawa.chain.modules.console.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import inc.yukawa.chain.kafka.config.KafkaStreamsConfigBase;
import inc.yukawa.chain.kafka.util.StreamUtil;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.UseCase;

import java.util.Map;
import java.util.Properties;

import org.apache.kafka.common.serialization.Serdes;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.kafka.support.serializer.JsonSerializer;

/**
 * Kafka Configuration Bean, Defining the Kafka Streams properties
 * and the {@link KafkaTemplate}s of the console.<br>
 */
@Configuration
public class KafkaConfig extends KafkaStreamsConfigBase {

    @Value("${server.port}")
    private int port = 8020;

    /**
     * The host value, auto unless configured, is passed through StreamUtil.initHostAddress before
     * it is advertised as application.server.
     */
    @Value("${server.host:auto}")
    private String host = "auto";

    @Override
    public ObjectMapper objectMapper() {
        ObjectMapper objectMapper = super.objectMapper();
        // JavaTimeModule lets Jackson serialise the Instant fields carried by log entries and use
        // cases.
        objectMapper.registerModule(new JavaTimeModule());
        return objectMapper;
    }

    @Override
    public Map<String, Object> producerConfig() {
        Map<String, Object> config = super.producerConfig();
        // Raises the producer's request limit to 20000000 bytes, about 20 MB. Sends that large
        // succeed only if the broker and topic limits also allow them.
        config.put("max.request.size", "20000000");
        return config;
    }

    @Bean("console.StreamsProps")
    public Properties streamsProps() {
        Properties props = baseStreamsProps();
        // Advertises this instance as host:port for the streams application. With port 8020, the
        // value is the resolved address followed by :8020.
        props.put("application.server", StreamUtil.initHostAddress(host) + ":" + port);
        // appId comes from the base class. The Error and Data variants add a suffix so that the
        // three streams applications keep separate offsets and state.
        props.put("application.id", appId);
        props.put("topology.optimization", "all");
        // The producer size limit and both fetch limits are raised together, so records of up to
        // 20000000 bytes can be both written and read.
        props.put("max.request.size", "20000000");
        props.put("max.partition.fetch.bytes", "20000000");
        props.put("fetch.max.bytes", "20000000");
        return props;
    }

    @Bean("console.StreamsPropsError")
    public Properties streamsPropsError() {
        Properties props = baseStreamsProps();
        props.put("application.server", StreamUtil.initHostAddress(host) + ":" + port);
        props.put("application.id", appId + "Error");
        props.put("topology.optimization", "all");
        props.put("max.request.size", "20000000");
        props.put("max.partition.fetch.bytes", "20000000");
        props.put("fetch.max.bytes", "20000000");
        return props;
    }

    @Bean("console.StreamsPropsData")
    public Properties streamsPropsData() {
        Properties props = baseStreamsProps();
        props.put("application.server", StreamUtil.initHostAddress(host) + ":" + port);
        props.put("application.id", appId + "Data");
        props.put("topology.optimization", "all");
        props.put("max.request.size", "20000000");
        props.put("max.partition.fetch.bytes", "20000000");
        props.put("fetch.max.bytes", "20000000");
        return props;
    }


    @Bean
    public ProducerFactory<String, Object> producerFactory() {
        // Keys are written as plain strings, and values of any type are written as JSON using the
        // customised mapper.
        return new DefaultKafkaProducerFactory<>(producerConfig(), Serdes.String().serializer(),
                new JsonSerializer<>(objectMapper()));
    }

    /**
     * Each template below pairs a value type with a topic property: log entries go to the event
     * topic, use cases to the data topic, LogData to the payload topic and LogError to the error
     * topic.
     */
    @Bean
    public KafkaTemplate<String, LogEntry> logEntryProducer(@Value("${chain.console.usecase.event.topic}") String topic) {
        return kafkaTemplate(Serdes.String().serializer(), new JsonSerializer<>(objectMapper()), topic);
    }

    @Bean
    public KafkaTemplate<String, UseCase> useCaseProducer(@Value("${chain.console.usecase.data.topic}") String topic) {
        return kafkaTemplate(Serdes.String().serializer(), new JsonSerializer<>(objectMapper()), topic);
    }

    @Bean
    public KafkaTemplate<String, LogData> logDataProducer(@Value("${chain.console.usecase.payload.topic}") String topic) {
        return kafkaTemplate(Serdes.String().serializer(), new JsonSerializer<>(objectMapper()), topic);
    }

    @Bean
    public KafkaTemplate<String, LogError> logErrorProducer(@Value("${chain.console.usecase.error.topic}") String topic) {
        return kafkaTemplate(Serdes.String().serializer(), new JsonSerializer<>(objectMapper()), topic);
    }

}
