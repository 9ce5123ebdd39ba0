/*
 * Static factories for Springfox rules, each built with the caller's TypeResolver; register both
 * so that reactive return types are documented by their contents.
 */
package inc.yukawa.chain.base.webflux.springfox;

import com.fasterxml.classmate.TypeResolver;

import java.util.List;

import org.springframework.core.Ordered;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import springfox.documentation.schema.AlternateTypeRule;
import springfox.documentation.schema.AlternateTypeRules;
import springfox.documentation.schema.WildcardType;

/**
 * Documents the reactive types by their content, whatever type they hold: Mono&lt;T&gt; as T, Flux&lt;T&gt; as a list of T.
 */
public final class RecursiveAlternateTypeRule {

    private RecursiveAlternateTypeRule() {
    }

    public static AlternateTypeRule ruleMono(TypeResolver resolver) {
        // WildcardType matches any type argument, so Mono<ModuleInfo> is documented as ModuleInfo.
        // HIGHEST_PRECEDENCE applies this rule before rules that would otherwise show the Mono
        // wrapper.
        return AlternateTypeRules.newRule(resolver.resolve(Mono.class, WildcardType.class),
                resolver.resolve(WildcardType.class), Ordered.HIGHEST_PRECEDENCE);
    }

    public static AlternateTypeRule ruleFlux(TypeResolver resolver) {
        // Same pattern with the argument kept inside a List, so Flux<String> appears as
        // List<String>.
        return AlternateTypeRules.newRule(resolver.resolve(Flux.class, WildcardType.class),
                resolver.resolve(List.class, WildcardType.class), Ordered.HIGHEST_PRECEDENCE);
    }
}
