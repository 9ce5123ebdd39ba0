package inc.yukawa.chain.security.service;

public interface TokenExtractor {

    /**
     * @return the token the header carries, or null
     */
    String extract(String header);
}
