/*
 * Ties a fixed index and its originating request source to a payload set later, so a result can be
 * matched back to both. Only the payload can change.
 */
package unnamed;

public class IndexedResult {
    private final int index;
    private final RequestSource request;
    private Object payload;

    public IndexedResult(int index, RequestSource request) {
        this.index = index;
        this.request = request;
    }

    public int getIndex() {
        return index;
    }

    public RequestSource getRequest() {
        return request;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
