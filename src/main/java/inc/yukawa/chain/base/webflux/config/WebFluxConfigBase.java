/*
 * Puts the injected ObjectMapper into WebFlux's JSON codecs.
 */
package inc.yukawa.chain.base.webflux.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.codec.ServerCodecConfigurer;
import org.springframework.http.codec.json.Jackson2JsonDecoder;
import org.springframework.http.codec.json.Jackson2JsonEncoder;

/**
 * Base of a module's WebFlux configuration: JSON is read and written with the module's ObjectMapper.
 */
public abstract class WebFluxConfigBase {

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Has the signature of WebFluxConfigurer's codec hook. It replaces both the encoder and the
     * decoder, so request and response JSON follow the same mapper settings; replacing only one
     * would leave the other on a default mapper.
     */
    public void configureHttpMessageCodecs(ServerCodecConfigurer configurer) {
        configurer.defaultCodecs().jackson2JsonEncoder(new Jackson2JsonEncoder(objectMapper));
        configurer.defaultCodecs().jackson2JsonDecoder(new Jackson2JsonDecoder(objectMapper));
    }
}
