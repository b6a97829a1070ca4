/*
 * Carries a threat request with its type, input payload and listener, and collects its outputs: a
 * resolved flag, an index and a threat list. setThreats stores the given list as it is, while
 * setThreat replaces it with a new one-element list. toString shows only the type, for example
 * "[GET_UNRESOLVED_THREATS]".
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ThreatRequest {

    public interface ThreatRequestListener {
        void onThreatEvent(ThreatRequest event);
    }

    public enum ThreatRequestType {
        GET_UNRESOLVED_THREATS_COUNT, GET_UNRESOLVED_THREATS, FIND_APPLICATION_THREAT, REFRESH_UNRESOLVED_THREATS,
        ADD_UNRESOLVED_THREATS, REMOVE_UNRESOLVED_THREATS;
    }

    private ThreatRequestType type;
    private ThreatRequestListener callback;

    private Object payload;

    /**
     * Stays -1 until setIndex stores a position.
     */
    private int index = -1;
    private boolean resolved;
    /**
     * Null until setThreats or setThreat assigns a list.
     */
    private List<Threat> threats;

    public ThreatRequest(ThreatRequestType type, Object payload, ThreatRequestListener callback) {
        this.type = type;
        this.payload = payload;
        this.callback = callback;
    }

    public ThreatRequestType getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

    public ThreatRequestListener getCallback() {
        return callback;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<Threat> getThreats() {
        return threats;
    }

    public void setThreats(List<Threat> threats) {
        this.threats = threats;
    }

    public void setThreat(Threat threat) {
        threats = new ArrayList<Threat>();
        threats.add(threat);
    }

    @Override
    public String toString() {
        return String.format("[%1$s]", type);
    }
}
