package inc.yukawa.chain.base.elastic.dao;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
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
import org.springframework.core.io.Resource;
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

    protected ElasticIndexAdmin(String index, RestHighLevelClient client) {
        this.index = index;
        this.client = client;
    }

    protected abstract Resource getMappingFile();

    @Override
    public void afterPropertiesSet() {
        try {
            rebuild(index, false);
        } catch (Exception e) {
            LOG.error("index {} not built", index, e);
        }
    }

    /**
     * Drops the index when asked, then creates it with the mapping, or puts the mapping on the index that is left.
     */
    public void buildIndex(String index, boolean delete, Consumer<String> onSuccess, Consumer<Exception> onError) {
        Schedulers.boundedElastic().schedule(() -> {
            try {
                rebuild(index, delete);
                onSuccess.accept(index);
            } catch (Exception e) {
                onError.accept(e);
            }
        });
    }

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

    public Mono<Map<String, ?>> loadMapping() {
        return Mono.<Map<String, ?>>fromCallable(() -> client.indices()
                        .getMapping(new GetMappingsRequest().indices(index), RequestOptions.DEFAULT)
                        .mappings().get(index).sourceAsMap())
                .subscribeOn(Schedulers.boundedElastic());
    }
}
