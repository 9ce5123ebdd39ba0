/*
 * Materializes the payload topic into a local persistent key-value table of LogData records keyed
 * by string, with values read through a serde built from the injected ObjectMapper. buildStreams
 * defines the Kafka Streams topology. loadPath supplies the path that the inherited load logic
 * uses together with the web client to fetch entries.
 */
package inc.yukawa.chain.modules.console.repo;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.kafka.dao.mono.DistributedKafkaStoreLoadDao;
import inc.yukawa.chain.kafka.util.KafkaUtil;
import inc.yukawa.chain.modules.console.core.domain.LogData;

import java.util.Properties;

import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.kstream.Materialized;
import org.apache.kafka.streams.state.KeyValueStore;
import org.apache.kafka.streams.state.Stores;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;
import org.springframework.web.reactive.function.client.WebClient;

@Repository
@Profile({"usecase-aspect", "all-aspects", "default"})
public class PayloadStore extends DistributedKafkaStoreLoadDao<String, LogData> {
  @Value("${chain.console.usecase.payload.topic}")
  private String payloadTopic;

  private Serde<LogData> logDataSerde;

  public PayloadStore(@Qualifier("console.StoreWebClient") WebClient webClient,
    @Qualifier("console.StreamsPropsData") Properties streamProps, ObjectMapper mapper) {
    // Keys are step IDs, because the use-case store forwards each untruncated payload keyed by its
    // entry's ID.
    super(webClient, "payload", streamProps, Serdes.String().serializer());
    logDataSerde = KafkaUtil.getSerDes(LogData.class, false, mapper);
  }

  @Override
  protected StreamsBuilder buildStreams() {
    StreamsBuilder builder = new StreamsBuilder();
    Materialized<String, LogData, KeyValueStore<org.apache.kafka.common.utils.Bytes, byte[]>> store = Materialized
      .<String, LogData>as(Stores.persistentKeyValueStore(storeName)).withKeySerde(Serdes.String()).withValueSerde(logDataSerde);

    // The table keeps the latest payload per step ID, and a record with the same key overwrites
    // the previous value.
    builder.table(payloadTopic, store);
    return builder;
  }

  @Override
  protected String loadPath() {
    return "/usecase/data";
  }
}
