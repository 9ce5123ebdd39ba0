/*
 * Maps GET /module to the injected ModuleAspect and answers its ModuleInfo as JSON.
 */
package inc.yukawa.chain.base.webflux.ctrl;

import inc.yukawa.chain.base.core.domain.module.ModuleInfo;
import inc.yukawa.chain.base.core.service.ModuleAspect;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

import reactor.core.publisher.Mono;

@RequestMapping(path = "/module", produces = MediaType.APPLICATION_JSON_VALUE)
public class ModuleAspectRest {

    private final ModuleAspect service;

    public ModuleAspectRest(ModuleAspect service) {
        this.service = service;
    }

    @GetMapping
    public Mono<ModuleInfo> loadModuleInfo() {
        // Returns the service's Mono as it is; WebFlux subscribes to it and writes the value when
        // it arrives, without blocking a thread.
        return service.loadModuleInfo();
    }
}
