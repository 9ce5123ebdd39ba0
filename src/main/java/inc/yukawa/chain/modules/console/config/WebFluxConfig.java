/*
 * Turns on Spring WebFlux for the console and takes all of its WebFlux settings from the inherited
 * WebFluxConfigBase.
 */
package inc.yukawa.chain.modules.console.config;

import inc.yukawa.chain.base.webflux.config.WebFluxConfigBase;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.config.EnableWebFlux;
import org.springframework.web.reactive.config.WebFluxConfigurer;

@Configuration
@EnableWebFlux
public class WebFluxConfig extends WebFluxConfigBase implements WebFluxConfigurer {

}
