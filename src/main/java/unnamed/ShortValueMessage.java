/*
 * Immutable pair of a short type code and an untyped payload, both set in the constructor.
 */
package unnamed;

public class ShortValueMessage {
    private short type;
    private Object payload;

    public ShortValueMessage(short type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public short getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }
}
