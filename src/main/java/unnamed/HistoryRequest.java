/*
 * Carries a web history operation type and a payload. For add, update and delete the payload is
 * the input; for the three get types the handler replaces it with the query result.
 */
package unnamed;

public class HistoryRequest {

    public enum HistoryRequestType {
        GET_ALL_HISTORY, GET_ANTIPHISHING_HISTORY, GET_BLOCKED_HISTORY,
        DELETE_HISTORY, ADD_HISTORY, UPDATE_HISTORY_ITEM
    }

    private HistoryRequestType type;
    private Object payload;

    public HistoryRequest(HistoryRequestType type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public HistoryRequestType getType() {
        return type;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
