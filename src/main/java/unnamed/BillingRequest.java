/*
 * Pairs a billing operation type with an untyped data object. The type is fixed at construction,
 * while setData lets the same request carry a replacement value.
 */
package unnamed;

public class BillingRequest {

    public enum BillingRequestType {
        INITIALIZE, DEINITIALIZE, GET_UNCONSUMED_PURCHASES, CONSUME_PURCHASE, GENERATE_PURCHASE_REQUEST, GET_PRODUCTS_PRICE
    }

    private BillingRequestType type;
    private Object data;

    public BillingRequest(BillingRequestType type, Object data) {
        this.type = type;
        this.data = data;
    }


    public BillingRequestType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
