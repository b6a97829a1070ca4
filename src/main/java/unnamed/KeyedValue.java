/*
 * Pairs an integer index with an input payload and a result that is set afterwards. toString shows
 * only the index, so index 3 prints as "[3]".
 */
package unnamed;

public class KeyedValue {
    private int index;
    private Object payload;
    private Object result;

    public KeyedValue(int index, Object payload) {
        this.index = index;
        this.payload = payload;
    }

    public int getIndex() {
        return index;
    }

    public Object getPayload() {
        return payload;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    @Override
    public String toString() {
        return String.format("[%1$s]", index);
    }
}
