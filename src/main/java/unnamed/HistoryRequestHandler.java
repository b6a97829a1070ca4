/*
 * Executes HistoryRequest objects against a web history database. The three get types replace the
 * request payload with the fetched entries, while add, update and delete take their input from the
 * payload. The store is opened on demand before each request, and every type matched by the switch
 * returns true.
 */
package unnamed;

import java.util.LinkedList;

public class HistoryRequestHandler extends PredicateTask {
    WebHistoryDatabase historyStore;

    @Override
    protected boolean handle(Object payload) {
        // The payload must be a HistoryRequest; anything else fails the cast.
        return handleRequest((HistoryRequest) payload);
    }

    public HistoryRequestHandler(WebHistoryDatabase store) {
        this.historyStore = store;
    }

    protected boolean handleRequest(HistoryRequest request) {
        boolean status = false;

        // Runs before every operation, so each case finds the store open.
        historyStore.ensureOpen();

        switch (request.getType()) {
            case GET_ALL_HISTORY: {
                request.setPayload(historyStore.getWebFilteringEntries());
                status = true;
                break;
            }

            case GET_BLOCKED_HISTORY: {
                request.setPayload(historyStore.getBlockedEntries());
                status = true;
                break;
            }

            case GET_ANTIPHISHING_HISTORY: {
                request.setPayload(historyStore.getAntiphishingEntries());
                status = true;
                break;
            }

            case ADD_HISTORY: {
                historyStore.insertEntry((WebHistoryEntry) request.getPayload());
                status = true;
                break;
            }

            case UPDATE_HISTORY_ITEM: {
                historyStore.updateUserAction((WebHistoryEntry) request.getPayload());
                status = true;
                break;
            }

            case DELETE_HISTORY: {
                // The delete payload must be a LinkedList of entries; the cast is unchecked.
                historyStore.deleteEntries((LinkedList<WebHistoryEntry>) request.getPayload());
                status = true;
                break;
            }
        }

        return status;
    }
}
