/*
 * Builds the Kafka Streams topology that turns log events into use-case aggregates and splits off
 * their payloads and errors. Each event gets a step ID and is split into three records: the entry
 * with shortened data and error, the full data, and the full error. Entries grouped by use-case ID
 * are folded by UseCaseAggregator into a persistent store and sent on to the data topic. Payloads
 * and errors go to their own topics keyed by step ID.
 */
package inc.yukawa.chain.modules.console.repo;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.kafka.dao.mono.KafkaStoreLoadDao;
import inc.yukawa.chain.kafka.util.KafkaUtil;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.UseCase;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;

import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.streams.KeyValue;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.kstream.Consumed;
import org.apache.kafka.streams.kstream.Grouped;
import org.apache.kafka.streams.kstream.KStream;
import org.apache.kafka.streams.kstream.Materialized;
import org.apache.kafka.streams.kstream.Produced;
import org.apache.kafka.streams.state.KeyValueIterator;
import org.apache.kafka.streams.state.KeyValueStore;
import org.apache.kafka.streams.state.Stores;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;

@Component
@Profile({"usecase-aspect", "all-aspects", "default"})
public class UseCaseStore extends KafkaStoreLoadDao<String, UseCase> {
  // Maximum number of characters of text and stack trace kept inside an entry; 500 unless
  // configured.
  @Value("${chain.console.usecase.data.field.maxLen:500}")
  private int maxFieldLen;

  @Value("${chain.console.usecase.event.topic}")
  private String eventTopic;

  @Value("${chain.console.usecase.data.topic}")
  private String dataTopic;

  @Value("${chain.console.usecase.payload.topic}")
  private String payloadTopic;

  @Value("${chain.console.usecase.error.topic}")
  private String errorTopic;

  private Serde<LogEntry> logEntrySerde;

  private Serde<UseCase> useCaseSerde;

  private Serde<LogData> payloadSerde;

  private Serde<LogError> errorSerde;

  private UseCaseAggregator aggregator;

  @Autowired
  public UseCaseStore(@Qualifier("console.StreamsProps") Properties streamProps, ObjectMapper mapper,
      UseCaseAggregator aggregator) {
    super("usecases", streamProps);
    this.logEntrySerde = KafkaUtil.getSerDes(LogEntry.class, false, mapper);
    this.useCaseSerde = KafkaUtil.getSerDes(UseCase.class, false, mapper);
    this.payloadSerde = KafkaUtil.getSerDes(LogData.class, false, mapper);
    this.errorSerde = KafkaUtil.getSerDes(LogError.class, false, mapper);
    this.aggregator = aggregator;
  }

  @SuppressWarnings("unchecked")
  public Flux<UseCase> find(Predicate<UseCase> predicate) {
    // Flux.using closes the store iterator when the stream completes, fails or is cancelled. The
    // Iterable hands out that one iterator, so it can be read only once. Null values are dropped
    // before the predicate runs.
    return Flux.using(() -> getKeyValueStore().all(), all -> Flux.fromIterable(() -> all), KeyValueIterator::close)
        .map(kv -> kv.value).filter(Objects::nonNull).filter(predicate);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected StreamsBuilder buildStreams() {
    StreamsBuilder builder = new StreamsBuilder();

    // Branch order fixes the indexes: 0 entries, 1 payloads, 2 errors. For 1 and 2 the inner pair
    // becomes the record, which re-keys them from use-case ID to step ID.
    KStream<String, KeyValue<String, Serializable>>[] branches = splitEventsFeed(builder);

    // handle steps
    handleSteps(branches[0].mapValues(value -> (LogEntry) value.value));
    // handle payloads (LogData)
    handlePayloads(branches[1].map((key, value) -> value)
        .mapValues(value -> (LogData) value));
    // handle errors (LogError)
    handleErrors(branches[2].map((key, value) -> value)
        .mapValues(value -> (LogError) value));

    return builder;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private void handleSteps(KStream<String, LogEntry> steps) {
    Materialized<String, UseCase, KeyValueStore<org.apache.kafka.common.utils.Bytes, byte[]>> store = Materialized
        .<String, UseCase>as(Stores.persistentKeyValueStore(storeName)).withKeySerde(Serdes.String()).withValueSerde(useCaseSerde);
    // Grouping by key keeps the use-case ID. UseCase::new seeds each new group, and every store
    // update is also emitted to the data topic.
    steps.groupByKey(Grouped.with(Serdes.String(), logEntrySerde)).aggregate(UseCase::new, aggregator, store).toStream()
        .to(dataTopic, Produced.with(Serdes.String(), useCaseSerde));
  }

  private void handleErrors(KStream<String, LogError> errors) {
    errors.to(errorTopic, Produced.with(Serdes.String(), errorSerde));
  }

  private void handlePayloads(KStream<String, LogData> payloads) {
    payloads.to(payloadTopic, Produced.with(Serdes.String(), payloadSerde));
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private KStream<String, KeyValue<String, Serializable>>[] splitEventsFeed(StreamsBuilder builder) {
    // Null entries are dropped first so later steps can read entry fields. Records that match no
    // branch predicate are dropped, including payload and error pairs whose value is null.
    return builder.stream(eventTopic, Consumed.with(Serdes.String(), logEntrySerde))
      .filter((useCaseId, logEntry) -> logEntry != null)
      .mapValues((useCaseId, entry) -> generateStepId(useCaseId, entry))
      .flatMapValues((k, v) -> splitEvent(k, v))
        .branch((key, value) -> value.value instanceof LogEntry, (key, value) -> value.value instanceof LogData,
            (key, value) -> value.value instanceof LogError);
  }

  private Iterable<KeyValue<String, Serializable>> splitEvent(String useCaseId, LogEntry entry) {
    LogData data = entry.getData();
    LogError error = entry.getError();

    // The original data and error were captured above, so the forwarded records keep their full
    // content while the entry gets shortened copies.
    entry.setData(truncate(data));
    entry.setError(truncate(error));

    List<KeyValue<String, Serializable>> result = new LinkedList<>();
    result.add(KeyValue.pair(useCaseId, entry));
    result.add(KeyValue.pair(entry.getId(), data));
    // Example: entry s1 of use case u1 yields (u1, entry), (s1, data) and (s1, error), with data
    // or error null when absent.
    result.add(KeyValue.pair(entry.getId(), error));

    return result;
  }

  private LogData truncate(LogData data) {
    if (data == null) {
      return null;
    }

    String text = data.getText();
    // Plain-text payloads sent only as bytes are decoded with the platform default charset, so the
    // entry still shows text.
    if (text == null && "text/plain".equalsIgnoreCase(data.getContentType()) && data.getBytes() != null) {
      text = new String(data.getBytes());
    }

    if (text != null) {
      // Example with maxFieldLen 500: a 1200-character text keeps its first 500 characters, and a
      // 30-character text is unchanged.
      text = text.substring(0, Math.min(text.length(), maxFieldLen));
    }

    // The copy is built from content type and text only.
    return new LogData(data.getContentType(), text);
  }

  private LogError truncate(LogError error) {
    if (error == null) {
      return null;
    }

    String stack = error.getStack() != null ? error.getStack().substring(0, Math.min(error.getStack().length(), maxFieldLen)) : null;

    return new LogError(error.getClazz(), error.getMessage(), stack);
  }

  private LogEntry generateStepId(String useCaseId, LogEntry entry) {
    if (entry.getId() == null) { // unique step ID; payload and error are keyed by it
      // A random ID is used only when the event has none, so an ID set by the sender is kept.
      entry.setId(UUID.randomUUID().toString());
    }

    return entry;
  }
}
