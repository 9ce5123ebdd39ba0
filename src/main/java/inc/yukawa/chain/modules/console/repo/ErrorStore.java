/*
 * Keeps a local, persistent key-value table of error records read from the error topic, with
 * string keys and LogError values read through a serde built from the shared ObjectMapper.
 * buildStreams defines the Kafka Streams topology that fills the table. Lookups go through the
 * inherited load logic, which is given the web client and the path from loadPath.
 */
package inc.yukawa.chain.modules.console.repo;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.kafka.dao.mono.DistributedKafkaStoreLoadDao;
import inc.yukawa.chain.kafka.util.KafkaUtil;
import inc.yukawa.chain.modules.console.core.domain.LogError;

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
public class ErrorStore extends DistributedKafkaStoreLoadDao<String, LogError> {
  @Value("${chain.console.usecase.error.topic}")
  private String errorTopic;

  private Serde<LogError> errorSerde;

  public ErrorStore(@Qualifier("console.StoreWebClient") WebClient webClient,
    @Qualifier("console.StreamsPropsError") Properties streamProps, ObjectMapper mapper) {
    // Keys are step IDs, because the use-case store forwards each full error keyed by its entry's
    // ID.
    super(webClient, "errors", streamProps, Serdes.String().serializer());
    errorSerde = KafkaUtil.getSerDes(LogError.class, false, mapper);
  }

  @Override
  protected StreamsBuilder buildStreams() {
    StreamsBuilder builder = new StreamsBuilder();

    Materialized<String, LogError, KeyValueStore<org.apache.kafka.common.utils.Bytes, byte[]>> store = Materialized
      .<String, LogError>as(Stores.persistentKeyValueStore(storeName)).withKeySerde(Serdes.String()).withValueSerde(errorSerde);

    // As a table it holds only the latest error per key, so a later record with the same step ID
    // replaces the earlier one.
    builder.table(errorTopic, store);

    return builder;
  }

  @Override
  protected String loadPath() {
    return "/usecase/error";
  }

}
