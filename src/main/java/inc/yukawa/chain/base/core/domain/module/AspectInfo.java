/*
 * Describes one aspect of a module: a url, the Info it carries and a set of request names, where
 * the Set keeps each name once. Equality is by identity, since equals and hashCode are not
 * overridden.
 */
package inc.yukawa.chain.base.core.domain.module;

import inc.yukawa.chain.base.core.domain.info.Info;

import java.util.Set;

public class AspectInfo {

    private String url;
    private Info info;
    private Set<String> requests;

    public AspectInfo() {
    }

    public AspectInfo(String url, Info info, Set<String> requests) {
        this.url = url;
        this.info = info;
        this.requests = requests;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public Set<String> getRequests() {
        return requests;
    }

    public void setRequests(Set<String> requests) {
        this.requests = requests;
    }
}
