/*
 * Gives subclasses Kafka settings taken from Spring properties: an ObjectMapper bean, producer
 * settings, base Kafka Streams properties and a KafkaTemplate builder. kafkaTemplate builds on
 * producerConfig, and both read the injected bootstrapServers, so they need injection to be done
 * first.
 */
package inc.yukawa.chain.kafka.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.Serializer;
import org.apache.kafka.streams.StreamsConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;

/**
 * Base of a module's Kafka configuration: the JSON mapper, the producers and the Kafka Streams properties.
 */
public abstract class KafkaStreamsConfigBase {

    @Value("${spring.kafka.bootstrap-servers}")
    protected String bootstrapServers;

    /**
     * Joins the two properties with nothing in between, so prefix dev- and name orders give
     * dev-orders.
     */
    @Value("${app.prefix}${spring.application.name}")
    protected String appId;

    @Bean
    public ObjectMapper objectMapper() {
        // Writes dates as ISO-8601 text instead of numbers, and on read ignores unknown JSON
        // properties instead of failing.
        return new ObjectMapper()
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    /**
     * Holds only the servers; the serializers go to the producer factory as objects, so no
     * serializer class names are needed.
     */
    public Map<String, Object> producerConfig() {
        Map<String, Object> config = new HashMap<>();
        config.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        return config;
    }

    /**
     * Holds no application id, which Kafka Streams requires; add one, such as appId, before these
     * properties start a stream.
     */
    protected Properties baseStreamsProps() {
        Properties props = new Properties();
        props.put(StreamsConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        // use cases are shown as their events arrive
        props.put(StreamsConfig.COMMIT_INTERVAL_MS_CONFIG, "500");
        return props;
    }

    protected <K, V> KafkaTemplate<K, V> kafkaTemplate(Serializer<K> keySerializer, Serializer<V> valueSerializer,
                                                       String defaultTopic) {
        // Each call builds its own producer factory, so the templates don't share producers.
        KafkaTemplate<K, V> template = new KafkaTemplate<>(
                new DefaultKafkaProducerFactory<>(producerConfig(), keySerializer, valueSerializer));
        // sendDefault, as used by KafkaAsyncWriteDao, writes to this topic.
        template.setDefaultTopic(defaultTopic);
        return template;
    }
}
