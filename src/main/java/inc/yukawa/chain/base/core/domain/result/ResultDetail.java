/*
 * A status and a message for one step of an EditResult.
 */
package inc.yukawa.chain.base.core.domain.result;

public class ResultDetail {

    private String status;
    private String message;

    public ResultDetail() {
    }

    public ResultDetail(String status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Status is the literal OK.
     */
    public static ResultDetail ok(String message) {
        return new ResultDetail("OK", message);
    }

    /**
     * Status is ERROR and the message is the Throwable's toString, its class name followed by its
     * message if it has one. A null error gives the message "null" rather than throwing.
     */
    public static ResultDetail error(Throwable error) {
        return new ResultDetail("ERROR", String.valueOf(error));
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
