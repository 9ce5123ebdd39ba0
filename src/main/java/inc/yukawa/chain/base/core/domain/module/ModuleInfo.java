/*
 * Describes a module for ModuleService and the GET /module endpoint: its name, reg, description,
 * API url, version and aspects.
 */
package inc.yukawa.chain.base.core.domain.module;

import java.util.Set;

public class ModuleInfo {

    private String name;
    private String reg;
    private String description;
    private String apiUrl;
    private String version;
    /**
     * Null until setAspects is called, since neither constructor fills it. The Set holds
     * AspectInfo by identity, so two aspects with the same content both stay in it.
     */
    private Set<AspectInfo> aspects;

    public ModuleInfo() {
    }

    /**
     * Leaves aspects null; call setAspects afterwards if the module has any.
     */
    public ModuleInfo(String name, String reg, String description, String apiUrl, String version) {
        this.name = name;
        this.reg = reg;
        this.description = description;
        this.apiUrl = apiUrl;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReg() {
        return reg;
    }

    public void setReg(String reg) {
        this.reg = reg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Set<AspectInfo> getAspects() {
        return aspects;
    }

    public void setAspects(Set<AspectInfo> aspects) {
        this.aspects = aspects;
    }
}
