/*
 * Tests the use case queries, resending a step and rebuilding the use case index, all against the
 * running service. Use cases are created by sending step events and are awaited through the query
 * API, since indexing happens after some delay; the resend and rebuild tests also talk to Kafka
 * directly with plain string clients. The rebuild failure test drives the index admin bean itself,
 * with a topic that holds a record the index cannot parse.
 */
package inc.yukawa.chain.modules.console;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.core.filter.DateRange;
import inc.yukawa.chain.base.elastic.dao.ElasticIndexAdmin;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.domain.UseCaseStatus;
import inc.yukawa.chain.modules.console.core.filter.LogEntryFilter;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class UseCaseSearchTest extends ConsoleTestBase {

    /**
     * Type token so that the generic body is read with UseCase items and not as maps.
     */
    private static final ParameterizedTypeReference<QueryResult<UseCase>> RESULT = new ParameterizedTypeReference<>() {
    };

    @Autowired
    @Qualifier("console.useCaseIndexAdmin")
    private ElasticIndexAdmin useCaseAdmin;

    @Value("${spring.kafka.bootstrap-servers}")
    private String bootstrapServers;

    @Test
    void queryHonoursTheFilterFieldsKeywordPagingAndOrder() {
        // A tag unique to this run lets the keyword match only this test's two use cases, whatever
        // else the index holds.
        String tag = "tag" + System.nanoTime();
        // The "a-" and "b-" prefixes fix the order by useCaseId, so descending order puts the
        // second one first.
        String first = "a-" + newId();
        String second = "b-" + newId();
        send(first, LogEntryType.STEP, "Validate " + tag, null);
        send(second, LogEntryType.STEP, "Persist " + tag, null);
        // The ERROR entry gives the second use case the ERROR status that the field filter asks
        // for below.
        send(second, LogEntryType.ERROR, "Fail", null);
        UseCaseFilter byKeyword = new UseCaseFilter();
        byKeyword.setKeyword(tag);
        // Waits until both are indexed; a total below 2 returns null and polling goes on.
        await(() -> query(byKeyword).getTotal() == 2 ? true : null);

        assertThat(get(UseCase.class, "/usecase/?useCaseId={id}", first).getName()).isEqualTo("Test " + first);

        byKeyword.setOrderBy("useCaseId");
        byKeyword.setDesc(true);
        byKeyword.setLimit(1);
        // With limit 1 the page holds only the top item while total still counts both matches, and
        // steps stay unloaded unless loadSteps is set.
        QueryResult<UseCase> page = query(byKeyword);
        assertThat(page.getTotal()).isEqualTo(2);
        assertThat(page.getItems()).extracting(UseCase::getUseCaseId).containsExactly(second);
        assertThat(page.getItems().get(0).getSteps()).isNull();

        UseCaseFilter byFields = new UseCaseFilter();
        byFields.setUseCaseIds(List.of(first, second));
        byFields.setStatuses(List.of(UseCaseStatus.ERROR));
        // All filters must match, so only the second use case remains, being in ERROR with a
        // Persist step; it still comes with both of its steps, since the entry filter picks use
        // cases but does not trim their steps.
        byFields.setStart(range(Instant.now().minusSeconds(600), null));
        byFields.setLoadSteps(true);
        byFields.setEntryFilter(new LogEntryFilter());
        byFields.getEntryFilter().setName("Persist");
        assertThat(query(byFields).getItems()).singleElement()
                .satisfies(uc -> assertThat(uc.getSteps()).hasSize(2));
        // A range that ends ten minutes ago excludes both, so the total is zero.
        byFields.setStart(range(null, Instant.now().minusSeconds(600)));
        assertThat(query(byFields).getTotal()).isZero();

        // Without status or start, find still applies the ids and the Persist filter, and it
        // returns a plain list instead of a QueryResult.
        byFields.setStart(null);
        byFields.setStatuses(null);
        admin().post().uri("/usecase/find").bodyValue(byFields).exchange()
                .expectBodyList(UseCase.class).value(found -> assertThat(found).extracting(UseCase::getUseCaseId)
                        .containsExactly(second));
    }

    @Test
    void resendSendsTheStepWithItsFullPayload() {
        // The data is longer than the 20-character limit, so the index keeps it cut while resend
        // has to use the full stored payload.
        String data = "payload longer than the twenty characters kept";
        LogEntry step = send(newId(), LogEntryType.STEP, "Send email", data);
        UseCaseFilter byStep = new UseCaseFilter();
        byStep.setEntryFilter(new LogEntryFilter());
        byStep.getEntryFilter().setIds(List.of(step.getId()));
        // Waits for both the indexed step and its stored data before resending.
        await(() -> query(byStep).getTotal() == 1 ? true : null);
        await(() -> get(LogData.class, "/usecase/data?id={id}", step.getId()));

        // A fresh group id with earliest offset reads the resend topic from its start, so the
        // record is seen even if it lands before the first poll.
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(Map.of("bootstrap.servers", bootstrapServers,
                "group.id", newId(), "auto.offset.reset", "earliest"), new StringDeserializer(), new StringDeserializer())) {
            // The resend topic bears the sending app's name "tapp", not the "test-" prefix.
            consumer.subscribe(List.of("tapp-console-resend"));
            EditResult result = admin().post().uri("/usecase/resend?id={id}", step.getId()).exchange()
                    .expectStatus().isOk().expectBody(EditResult.class).returnResult().getResponseBody();
            assertThat(result.getKey()).isEqualTo(step.getId());
            // Each probe polls for up to 500 ms and picks the record keyed by this use case's id,
            // skipping any others on the topic.
            ConsumerRecord<String, String> resent = await(() -> {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    if (step.getUseCaseId().equals(record.key())) {
                        return record;
                    }
                }
                return null;
            });
            // The value holds the full data, past the 20 characters kept in the index.
            assertThat(resent.value()).contains(data);
        }
    }

    @Test
    void indexIsRebuiltWithItsMappingFromTheDataTopic() {
        String id = newId();
        // One use case must survive the rebuild; the other is deleted first and must stay absent
        // after the index is rebuilt from the data topic.
        String deleted = newId();
        send(id, LogEntryType.STEP, "Validate", null);
        send(deleted, LogEntryType.STEP, "Validate", null);
        await(() -> get(UseCase.class, "/usecase/?useCaseId={id}", id));
        await(() -> get(UseCase.class, "/usecase/?useCaseId={id}", deleted));
        UseCaseFilter filter = new UseCaseFilter();
        filter.setUseCaseIds(List.of(deleted));
        // WebTestClient's delete() takes no body, so a DELETE that carries a filter body goes
        // through method().
        admin().method(HttpMethod.DELETE).uri("/usecase").bodyValue(filter).exchange().expectStatus().isOk();
        awaitAbsent(() -> get(UseCase.class, "/usecase/?useCaseId={id}", deleted));

        // With deleteIndex=false the index is kept, so the use case is still found at once; the
        // result's key names the data topic the index is built from.
        admin().post().uri("/admin/index/usecase?deleteIndex=false").exchange().expectStatus().isOk()
                .expectBody(EditResult.class).value(result -> assertThat(result.getKey()).isEqualTo("test-console-usecase-data"));
        assertThat(get(UseCase.class, "/usecase/?useCaseId={id}", id)).isNotNull();

        // Without the flag the index is dropped and rebuilt, so the use case is polled for until
        // it is back with its one step.
        admin().post().uri("/admin/index/usecase").exchange().expectStatus().isOk();
        assertThat(await(() -> get(UseCase.class, "/usecase/?useCaseId={id}", id)).getSteps()).hasSize(1);
        // The deleted use case is not brought back from the topic.
        assertThat(get(UseCase.class, "/usecase/?useCaseId={id}", deleted)).isNull();
        // A use case sent after the rebuild is indexed too, which shows that the stream still
        // feeds the new index.
        String later = send(newId(), LogEntryType.STEP, "Validate", null).getUseCaseId();
        await(() -> get(UseCase.class, "/usecase/?useCaseId={id}", later));
        // The rebuilt index has its explicit mapping, with status as a keyword field.
        admin().get().uri("/admin/index/usecase").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.properties.status.type").isEqualTo("keyword");
    }

    @Test
    void rebuildFailsWhenTheIndexRejectsARecordOfTheTopic() throws Exception {
        // A topic of its own for each run makes the bad record the only one read.
        String topic = "test-rejected-" + System.nanoTime();
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of("bootstrap.servers", bootstrapServers),
                new StringSerializer(), new StringSerializer())) {
            // A start value that is no date makes the index reject the record, which it reports by
            // the record's key "bad".
            producer.send(new ProducerRecord<>(topic, "bad", "{\"start\": \"not-a-date\"}")).get();
        }
        // buildIndex reports through callbacks: success completes the future with a value and
        // failure completes it with the exception, so join throws with the failure's message.
        CompletableFuture<String> built = new CompletableFuture<>();
        useCaseAdmin.buildIndex(topic, true, built::complete, built::completeExceptionally);
        assertThatThrownBy(built::join).hasMessageContaining("id [bad]");
    }

    private QueryResult<UseCase> query(UseCaseFilter filter) {
        return admin().post().uri("/usecase/query").bodyValue(filter).exchange().expectStatus().isOk()
                .expectBody(RESULT).returnResult().getResponseBody();
    }

    /**
     * Either bound may be null for a range that is open on that side.
     */
    private static DateRange range(Instant from, Instant to) {
        DateRange range = new DateRange();
        range.setFrom(from);
        range.setTo(to);
        return range;
    }
}
