/*
 * Paging, sorting and a keyword for a table query. ElasticReadDao maps offset and limit to the
 * search's from and size, and orderBy with desc to a sort.
 */
package inc.yukawa.chain.base.core.filter;

public class TableFilter {

    private String keyword;
    private int offset;
    /**
     * Defaults to 20 rows, so with offset 40 a search returns hits 41 to 60. With desc left false
     * the sort is ascending.
     */
    private int limit = 20;
    private String orderBy;
    private boolean desc;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public boolean isDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }
}
