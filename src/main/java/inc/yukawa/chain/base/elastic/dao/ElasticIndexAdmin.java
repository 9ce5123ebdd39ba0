package inc.yukawa.chain.base.elastic.dao;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.kafka.common.TopicPartition;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.IndicesClient;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.client.indices.PutMappingRequest;
import org.elasticsearch.xcontent.XContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.util.StreamUtils;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * Keeps an index in the form its mapping file gives; the index is created with it at start when missing.
 */
public abstract class ElasticIndexAdmin implements InitializingBean {
    private static final Logger LOG = LoggerFactory.getLogger(ElasticIndexAdmin.class);

    protected final String index;
    protected final RestHighLevelClient client;

    @Autowired
    private ConsumerFactory<String, String> consumerFactory;

    protected ElasticIndexAdmin(String index, RestHighLevelClient client) {
        this.index = index;
        this.client = client;
    }

    protected abstract Resource getMappingFile();

    @Override
    public void afterPropertiesSet() {
        // A failure here is only logged, so the application still starts when the index cannot be
        // built. Start-up never deletes the index.
        try {
            rebuild(index, false);
        } catch (Exception e) {
            LOG.error("index {} not built", index, e);
        }
    }

    /**
     * Drops the index when asked, then creates it with the mapping and fills it again from the topic of its name,
     * or puts the mapping on the index that is left.
     */
    public void buildIndex(String index, boolean delete, Consumer<String> onSuccess, Consumer<Exception> onError) {
        // The Elasticsearch and Kafka calls block, so the work runs on boundedElastic and this
        // method returns at once. Both callbacks run on that worker thread.
        Schedulers.boundedElastic().schedule(() -> {
            try {
                rebuild(index, delete);
                // The index is refilled only after it was dropped; an index that is kept still
                // holds its documents.
                if (delete) {
                    reload(index);
                }
                onSuccess.accept(index);
            } catch (Exception e) {
                onError.accept(e);
            }
        });
    }

    /**
     * Exists and delete: drop, then create. Exists and keep: put the mapping on the index.
     * Missing: create it, whatever delete says.
     */
    private void rebuild(String index, boolean delete) throws IOException {
        IndicesClient indices = client.indices();
        boolean exists = indices.exists(new GetIndexRequest(index), RequestOptions.DEFAULT);
        if (exists && delete) {
            indices.delete(new DeleteIndexRequest(index), RequestOptions.DEFAULT);
        }
        String mapping = StreamUtils.copyToString(getMappingFile().getInputStream(), StandardCharsets.UTF_8);
        if (exists && !delete) {
            indices.putMapping(new PutMappingRequest(index).source(mapping, XContentType.JSON), RequestOptions.DEFAULT);
        } else {
            indices.create(new CreateIndexRequest(index).mapping(mapping, XContentType.JSON), RequestOptions.DEFAULT);
        }
        LOG.info("index {} built, deleted before: {}", index, exists && delete);
    }

    /**
     * Writes each record of the topic, from its start, to the index of the same name: id = key, a null value deletes.
     */
    private void reload(String topic) throws IOException {
        // The consumer is closed when this block ends. Partitions are assigned directly, so the
        // read starts at offset zero and not at a group's position.
        try (org.apache.kafka.clients.consumer.Consumer<String, String> consumer = consumerFactory.createConsumer()) {
            List<TopicPartition> partitions = consumer.partitionsFor(topic).stream()
                    .map(partition -> new TopicPartition(topic, partition.partition())).collect(Collectors.toList());
            consumer.assign(partitions);
            consumer.seekToBeginning(partitions);
            // End offsets are taken once, so records written during the reload are not waited for.
            // With ends {p0=5, p1=0}, p1 counts as done at once and p0 is read until its position
            // reaches 5.
            Map<TopicPartition, Long> ends = consumer.endOffsets(partitions);
            StringBuilder failures = new StringBuilder();
            while (partitions.stream().anyMatch(partition -> consumer.position(partition) < ends.get(partition))) {
                BulkRequest bulk = new BulkRequest();
                // The record key becomes the document id. A null value (tombstone) deletes that
                // document.
                consumer.poll(Duration.ofSeconds(1)).forEach(record -> bulk.add(record.value() == null
                        ? new DeleteRequest(topic, record.key())
                        : new IndexRequest(topic).id(record.key()).source(record.value(), XContentType.JSON)));
                // A poll can return nothing, and Elasticsearch rejects a bulk request with no
                // actions.
                if (bulk.numberOfActions() > 0) {
                    BulkResponse response = client.bulk(bulk, RequestOptions.DEFAULT);
                    // Failures are collected rather than thrown, so the rest of the topic is still
                    // written. One IOException at the end names them all.
                    if (response.hasFailures()) {
                        failures.append(response.buildFailureMessage());
                    }
                }
            }
            if (failures.length() > 0) {
                throw new IOException("index " + topic + " not filled from its topic: " + failures);
            }
        }
        LOG.info("index {} filled from its topic", topic);
    }

    /**
     * Gives the index's mapping source as a map. The blocking call runs on boundedElastic.
     */
    public Mono<Map<String, ?>> loadMapping() {
        return Mono.<Map<String, ?>>fromCallable(() -> client.indices()
                        .getMapping(new GetMappingsRequest().indices(index), RequestOptions.DEFAULT)
                        .mappings().get(index).sourceAsMap())
                .subscribeOn(Schedulers.boundedElastic());
    }
}
