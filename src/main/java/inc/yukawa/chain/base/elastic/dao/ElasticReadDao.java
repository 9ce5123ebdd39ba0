/*
 * Reads one Elasticsearch index through the asynchronous client and turns its callbacks into
 * Reactor Monos. load fetches a document by id. query runs a search whose query a subclass builds
 * in findQueryBuilder, adding paging and sorting when the filter is a TableFilter. The *QueryOn
 * helpers add a clause only when the filter's value is set. Each source is mapped to type with the
 * shared mapper.
 */
package inc.yukawa.chain.base.elastic.dao;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.core.filter.DateRange;
import inc.yukawa.chain.base.core.filter.TableFilter;
import inc.yukawa.chain.base.mono.dao.MonoReadDao;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;
import reactor.core.publisher.MonoSink;

/**
 * Loads and queries the JSON documents of one index.
 */
public abstract class ElasticReadDao<K, V, F> implements MonoReadDao<K, V, F> {

    protected final String index;
    protected final RestHighLevelClient client;
    protected final ObjectMapper mapper;
    protected final Class<V> type;

    protected ElasticReadDao(String index, RestHighLevelClient client, ObjectMapper mapper, Class<V> type) {
        this.index = index;
        this.client = client;
        this.mapper = mapper;
        this.type = type;
    }

    @Override
    public Mono<V> load(K key) {
        // Mono.create sends the request once per subscription and not before. A missing document
        // gives an empty Mono, not an error.
        return Mono.<GetResponse>create(sink -> client.getAsync(new GetRequest(index, String.valueOf(key)),
                        RequestOptions.DEFAULT, listener(sink)))
                .filter(GetResponse::isExists)
                .map(response -> read(response.getSourceAsString()));
    }

    @Override
    public Mono<QueryResult<V>> query(F filter) {
        // The request is built at call time, so findQueryBuilder runs even if the Mono is never
        // subscribed; the search itself waits for subscription.
        SearchRequest request = searchRequestFor(findQueryBuilder(filter), filter);
        return Mono.<SearchResponse>create(sink -> client.searchAsync(request, RequestOptions.DEFAULT, listener(sink)))
                .map(response -> new QueryResult<>(Arrays.stream(response.getHits().getHits())
                        .map(hit -> read(hit.getSourceAsString()))
                        .collect(Collectors.toList()), response.getHits().getTotalHits().value));
    }

    protected abstract QueryBuilder findQueryBuilder(F filter);

    protected SearchRequest searchRequestFor(QueryBuilder query, F filter) {
        // trackTotalHits(true) makes the total an exact count instead of stopping at
        // Elasticsearch's default cap, so QueryResult.total can be used for paging.
        SearchSourceBuilder source = new SearchSourceBuilder().query(query).trackTotalHits(true);
        if (filter instanceof TableFilter) {
            TableFilter table = (TableFilter) filter;
            source.from(table.getOffset()).size(table.getLimit());
            if (StringUtils.hasText(table.getOrderBy())) {
                source.sort(mapOrderBy(table.getOrderBy()), table.isDesc() ? SortOrder.DESC : SortOrder.ASC);
            }
        }
        return new SearchRequest(index).source(source);
    }

    /**
     * @return the indexed field to sort by for the given field of the filter
     */
    protected String mapOrderBy(String field) {
        return field;
    }

    protected void multiTermsQueryOn(BoolQueryBuilder builder, Supplier<? extends Collection<?>> values, String field) {
        Collection<?> terms = values.get();
        if (terms != null && !terms.isEmpty()) {
            // Values are turned into strings, so a set of 1 and 2 becomes the terms "1" and "2". A
            // null or empty collection adds nothing, leaving that field unrestricted. A filter
            // clause narrows the hits without affecting their score.
            builder.filter(QueryBuilders.termsQuery(field, terms.stream().map(String::valueOf).collect(Collectors.toList())));
        }
    }

    protected void termsQueryOn(BoolQueryBuilder builder, Supplier<?> value, String field) {
        Object term = value.get();
        if (term != null) {
            builder.filter(QueryBuilders.termQuery(field, String.valueOf(term)));
        }
    }

    protected void matchQueryOn(BoolQueryBuilder builder, Supplier<String> value, String field) {
        String text = value.get();
        if (StringUtils.hasText(text)) {
            // must, unlike filter, also scores, so better text matches rank higher.
            builder.must(QueryBuilders.matchQuery(field, text));
        }
    }

    protected void multiMatchQueryOn(BoolQueryBuilder builder, Supplier<String> value, String... fields) {
        String text = value.get();
        if (StringUtils.hasText(text)) {
            // lenient(true) ignores fields that can't parse the text, such as a numeric field
            // given words, instead of failing the search.
            builder.must(QueryBuilders.multiMatchQuery(text, fields).lenient(true));
        }
    }

    protected void rangeQueryOn(BoolQueryBuilder builder, Supplier<DateRange> value, String field) {
        DateRange range = value.get();
        if (range != null && (range.getFrom() != null || range.getTo() != null)) {
            // Both bounds are inclusive, and Instant.toString gives ISO-8601 text. A null end is
            // passed as null, which leaves that side open.
            builder.filter(QueryBuilders.rangeQuery(field)
                    .gte(Objects.toString(range.getFrom(), null))
                    .lte(Objects.toString(range.getTo(), null)));
        }
    }

    private V read(String json) {
        try {
            return mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            // Thrown inside map, so it errors the Mono instead of escaping to the caller.
            throw new IllegalStateException("unreadable document of " + index, e);
        }
    }

    private static <T> ActionListener<T> listener(MonoSink<T> sink) {
        // A response completes the sink with that value; a failure errors it.
        return ActionListener.wrap(sink::success, sink::error);
    }
}
