/*
 * Optional time span; ElasticReadDao.rangeQueryOn makes both ends inclusive and treats a null end
 * as open.
 */
package inc.yukawa.chain.base.core.filter;

import java.time.Instant;

public class DateRange {

    private Instant from;
    private Instant to;

    public Instant getFrom() {
        return from;
    }

    public void setFrom(Instant from) {
        this.from = from;
    }

    public Instant getTo() {
        return to;
    }

    public void setTo(Instant to) {
        this.to = to;
    }
}
