/*
 * Adds the console's case logger to the Kafka client setup it inherits from the base configuration
 * class.
 */
package inc.yukawa.chain.modules.console.config;

import inc.yukawa.chain.modules.console.client.CaseLogger;
import inc.yukawa.chain.modules.console.client.MDCCaseLogger;
import inc.yukawa.chain.modules.console.client.UseCaseSender;
import inc.yukawa.chain.modules.console.client.config.KafkaConsoleClientConfigBase;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConsoleClientConfig extends KafkaConsoleClientConfigBase {

    /**
     * Wraps the shared use case sender in an MDC-backed logger. If spring.application.name or
     * spring.application.appId is not set, the literal value unknown is passed instead.
     */
    @Bean
    public CaseLogger caseLogger(UseCaseSender useCaseSender,
                                 @Value("${spring.application.name:unknown}") String applicationName,
                                 @Value("${spring.application.appId:unknown}") String applicationId) {
        return new MDCCaseLogger(useCaseSender, applicationName, applicationId);
    }
}
