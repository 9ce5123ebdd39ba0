package inc.yukawa.chain.modules.console.core.filter;

/**
 * Validation group of the filters that must name the ids they act on.
 */
public interface Id {
}
