/*
 * Stand-in for Confluent's Elasticsearch sink connector, which no registry here serves.
 * It does the sink's work through Elasticsearch's bulk API: the index is the record's topic,
 * the document id its key, and a record with a null value deletes the document.
 */
package io.confluent.connect.elasticsearch;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.connect.connector.Task;
import org.apache.kafka.connect.errors.ConnectException;
import org.apache.kafka.connect.errors.RetriableException;
import org.apache.kafka.connect.sink.SinkConnector;
import org.apache.kafka.connect.sink.SinkRecord;
import org.apache.kafka.connect.sink.SinkTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticsearchSinkConnector extends SinkConnector {

    private Map<String, String> props;

    @Override
    public void start(Map<String, String> props) {
        this.props = props;
    }

    @Override
    public Class<? extends Task> taskClass() {
        return ElasticsearchSinkTask.class;
    }

    @Override
    public List<Map<String, String>> taskConfigs(int maxTasks) {
        // Returns one task config whatever maxTasks is, whereas Confluent's connector returns
        // maxTasks copies.
        return Collections.singletonList(props);
    }

    @Override
    public void stop() {
    }

    @Override
    public ConfigDef config() {
        // The ConfigDef is empty, so nothing is declared, defaulted or validated here, unlike
        // Confluent's connector, which defines its settings.
        return new ConfigDef();
    }

    @Override
    public String version() {
        return "stand-in";
    }

    public static class ElasticsearchSinkTask extends SinkTask {
        private static final Logger LOG = LoggerFactory.getLogger(ElasticsearchSinkTask.class);

        private final ObjectMapper mapper = new ObjectMapper();
        private final HttpClient http = HttpClient.newHttpClient();
        private String url;

        @Override
        public void start(Map<String, String> props) {
            // The value is used as one base URL, whereas Confluent's connector takes a list of
            // URLs.
            url = props.get("connection.url");
        }

        @Override
        public void put(Collection<SinkRecord> records) {
            if (records.isEmpty()) {
                return;
            }
            StringBuilder bulk = new StringBuilder();
            try {
                for (SinkRecord record : records) {
                    Map<String, Object> target = Map.of("_index", record.topic(), "_id", String.valueOf(record.key()));
                    if (record.value() == null) {
                        bulk.append(mapper.writeValueAsString(Map.of("delete", target))).append('\n');
                    } else {
                        bulk.append(mapper.writeValueAsString(Map.of("index", target))).append('\n');
                        bulk.append(mapper.writeValueAsString(record.value())).append('\n');
                    }
                }
                HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(url + "/_bulk"))
                        .header("Content-Type", "application/x-ndjson")
                        .POST(HttpRequest.BodyPublishers.ofString(bulk.toString())).build(),
                        HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() >= 300) {
                    throw new RetriableException("bulk request failed: " + response.body());
                }
                if (mapper.readTree(response.body()).path("errors").asBoolean()) {
                    LOG.warn("documents not written: {}", response.body());
                }
            } catch (java.io.IOException e) {
                throw new RetriableException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ConnectException(e);
            }
        }

        @Override
        public void stop() {
        }

        @Override
        public String version() {
            return "stand-in";
        }
    }
}
