/*
 * Mutable record of one order: product name, order id, server name, extra text, remark, status and
 * a timestamp. Its natural ordering compares timestamps only, so Collections.sort on a list of
 * records orders them by ascending timestamp and ignores every other field.
 */
package account;

public class OrderRecord implements Comparable {
    private String productName;
    private String orderId;
    private String extra;
    private String serverName;
    private long timestamp;

    public String getProductName() {
        return productName;
    }

    /**
     * The long difference is reduced to -1, 0 or 1 rather than cast to int, because an int cast
     * would truncate a gap such as 5000000000. For example, 100 against 250 gives -150, so the
     * result is -1.
     */
    public int compareTimestamp(OrderRecord other) {
        long l = getTimestamp() - other.getTimestamp();
        if (l == 0L) {
            return 0;
        }
        if (l < 0L) {
            return -1;
        }
        return 1;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExtra() {
        return extra;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * The raw Comparable interface takes an Object, so the argument is cast without a check, and a
     * non-OrderRecord argument throws ClassCastException.
     */
    public int compareTo(Object other) {
        return compareTimestamp((OrderRecord) other);
    }

    private String remark;
    private int status;

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }
}
