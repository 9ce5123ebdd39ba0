/*
 * Serves one fixed ModuleInfo given at construction.
 */
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.module.ModuleInfo;
import inc.yukawa.chain.base.core.service.ModuleAspect;

import reactor.core.publisher.Mono;

public class ModuleService implements ModuleAspect {

    private final ModuleInfo moduleInfo;

    public ModuleService(ModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    @Override
    public Mono<ModuleInfo> loadModuleInfo() {
        // Returns the same instance on every call, so a change made through its setters shows in
        // later answers.
        return Mono.just(moduleInfo);
    }
}
