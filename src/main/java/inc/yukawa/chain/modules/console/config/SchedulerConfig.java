/*
 * Turns on Spring's handling of @Scheduled methods for the whole application context.
 */
package inc.yukawa.chain.modules.console.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
public class SchedulerConfig {
}
