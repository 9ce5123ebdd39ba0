/*
 * Registers an index admin for the console's use case data index. The index name comes from
 * chain.console.usecase.data.index, and the mapping is loaded through the ResourceLoader.
 */
package inc.yukawa.chain.modules.console.config;

import inc.yukawa.chain.base.elastic.config.ElasticConfigBase;
import inc.yukawa.chain.base.elastic.dao.ElasticIndexAdmin;

import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

@Configuration
public class ElasticConfig extends ElasticConfigBase {

    @Bean("console.useCaseIndexAdmin")
    public ElasticIndexAdmin useCaseIndexAdmin(RestHighLevelClient elasticClient,
                                               @Value("${chain.console.usecase.data.index}") String dataIndex,
                                               ResourceLoader resourceLoader) {
        return new ElasticIndexAdmin(dataIndex, elasticClient) {
            @Override
            protected Resource getMappingFile() {
                // The mapping file path comes from the inherited formatIndexFile applied to the
                // fixed key console-usecase-data, so renaming the configured index does not change
                // which mapping is loaded.
                return resourceLoader.getResource(formatIndexFile("console-usecase-data"));
            }
        };
    }

}
