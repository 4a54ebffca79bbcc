package info.soldevik.Driver;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Represents persisted data of an order.
 */
public class OrderRecord implements Serializable {
    /**
     * Keyed by field key, and keeps insertion order.
     */
    private final LinkedHashMap<Integer, Object> values = new LinkedHashMap<Integer, Object>();
    private final boolean flag;
    private final int id;

    /**
     * An order is identified by the pair of flag and id, so the same id with a different flag is
     * another order.
     */
    OrderRecord(final boolean flag, final int id) {
        this.flag = flag;
        this.id = id;
    }

    /**
     * The order id.
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * Retrieves one of order fields.
     * @param key field key
     * @return value
     */
    public Object get(final int key) {
        // Returns null both for a missing key and for a stored null.
        return values.get(key);
    }

    /**
     * Changes field value of the order.
     * @param key field key
     * @param value new value
     */
    public void put(final int key, final Object value) {
        values.put(key, value);
    }

    /**
     * Whether it is this order.
     * @param flag order flag
     * @param id order id
     * @return tests result
     */
    public boolean matches(final boolean flag, final int id) {
        return this.flag == flag && this.id == id;
    }

    /**
     * Returns the live map, so changes through it alter this record.
     */
    public LinkedHashMap<Integer, Object> getValues() {
        return values;
    }
}
