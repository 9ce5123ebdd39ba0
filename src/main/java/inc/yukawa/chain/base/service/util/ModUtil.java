/*
 * Lists the names of a type's public methods that carry a given annotation.
 */
package inc.yukawa.chain.base.service.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import reactor.core.publisher.Flux;

public final class ModUtil {

    private ModUtil() {
    }

    public static Flux<String> scanRequestNames(Class<?> type, Class<? extends Annotation> annotation) {
        // getMethods includes inherited public methods. distinct merges overloads, so two
        // annotated find methods give one "find". The order of names is not specified.
        return Flux.fromArray(type.getMethods())
                .filter(method -> method.isAnnotationPresent(annotation))
                .map(Method::getName)
                .distinct();
    }
}
