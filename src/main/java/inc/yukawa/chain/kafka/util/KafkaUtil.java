package inc.yukawa.chain.kafka.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.kafka.common.serialization.Serde;
import org.springframework.kafka.support.serializer.JsonSerde;

public final class KafkaUtil {

    private KafkaUtil() {
    }

    /**
     * @return a JSON Serde of the type, which neither writes nor reads type headers
     */
    public static <T> Serde<T> getSerDes(Class<T> type, boolean isKey, ObjectMapper mapper) {
        JsonSerde<T> serde = new JsonSerde<T>(type, mapper).noTypeInfo().ignoreTypeHeaders();
        return isKey ? serde.forKeys() : serde;
    }
}
