package inc.yukawa.chain.base.elastic.config;

/**
 * Base of a module's Elasticsearch configuration; the client is Spring Boot's.
 */
public abstract class ElasticConfigBase {

    /**
     * @return the location of the mapping file of the index
     */
    protected String formatIndexFile(String index) {
        return "classpath:elastic/" + index + ".json";
    }
}
