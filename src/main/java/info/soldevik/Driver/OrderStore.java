package info.soldevik.Driver;

import android.content.Context;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds unclosed orders in arrival order. Each order is serialized to its own private "<id>.bin"
 * file, and the ids are mirrored into state.unclosedOrders.
 */
public final class OrderStore
{
    /**
     * Deletes every order file before clearing the list. The UI refresh is posted through state
     * rather than run directly.
     */
    public void clearOrders()
    {
        for (OrderRecord order : orders)
            state.deleteFile(order.getId() + EXTENSION);
        orders.clear();
        state.unclosedOrders = joinOrderIds();
        state.postUpdate(UpdateEvent.UNCLOSED_ORDERS);
        state.post(new OrderStoreNotifier(this));
    }

    /**
     * True only when the sizes match and every order matches the pair at the same index. ids must
     * be at least as long as advanceFlags. With no orders and an empty advanceFlags list it returns true.
     */
    public boolean matchesFlags(List<Boolean> advanceFlags, List<Integer> ids)
    {
        boolean e = false;
        if (orders.size() == advanceFlags.size())
        {
            for (int i = 0; i < orders.size(); i++)
                if (!orders.get(i).matches(advanceFlags.get(i), ids.get(i)))
                    return false;
            e = true;
        }
        return e;
    }

    public int getOrderCount()
    {
        return orders.size();
    }
    
    /**
     * A file that fails to read is skipped silently, so the list can be shorter than the stored id
     * string.
     */
    OrderStore(ClientState state)
    {
        this.state = state;
        // the ids of unclosed orders are kept as an '@'-separated list
        if (state.unclosedOrders.length() > 0)
            for(String part : state.unclosedOrders.split("@"))
                try { orders.add(readOrder(part + EXTENSION)); } catch(Exception e) { }
    }

    /**
     * The file is written first. If writing throws, the order is not added and the state is left
     * unchanged. The file name comes from id, while reloading uses order.getId(), so the two must
     * agree.
     */
    void addOrder(int id, OrderRecord order) throws Exception
    {
        writeOrder(id + EXTENSION, order);
        orders.add(order);
        state.unclosedOrders = joinOrderIds();
        state.postUpdate(UpdateEvent.UNCLOSED_ORDERS);
        notifyUi();
    }

    /**
     * The file for id is deleted even when no order matches. Only the first matching order is
     * removed.
     */
    void removeOrder(boolean advance, int id)
    {
        state.deleteFile(id + EXTENSION);
        for(Iterator<OrderRecord> iter = orders.iterator(); iter.hasNext();)
            if (iter.next().matches(advance, id))
            {
                iter.remove();
                break;
            }
        state.unclosedOrders = joinOrderIds();
        state.postUpdate(UpdateEvent.UNCLOSED_ORDERS);
        notifyUi();
    }
    
    final List<OrderRecord> orders = new LinkedList<OrderRecord>();
    private final ClientState state;
    private static final String EXTENSION = ".bin";

    /**
     * If opening fails, s stays null and the NullPointerException in finally is swallowed, so the
     * original exception still propagates. The file stream is closed on its own, as a corrupt
     * header leaves s null.
     */
    private OrderRecord readOrder(String file) throws Exception
    {
        ObjectInputStream s = null;
        FileInputStream in = null;
        try
        {
            s = new ObjectInputStream(in = state.openFileInput(file));
            OrderRecord order = (OrderRecord)s.readObject();
            s.close();
            return order;
        }
        finally
        {
            try { s.close(); } catch(Exception e) {}
            try { in.close(); } catch(Exception e) {}
        }
    }

    private void writeOrder(String file, OrderRecord order) throws Exception
    {
        ObjectOutputStream s = null;
        try
        {
            s = new ObjectOutputStream(state.openFileOutput(file, Context.MODE_PRIVATE));
            s.writeObject(order);
            s.close();
        }
        finally
        {
            try { s.close(); } catch(Exception e) {}
        }
    }

    /**
     * Ids 5 and 12 give "5@12". No orders give "".
     */
    private String joinOrderIds()
    {
        StringBuilder sb = new StringBuilder();
        for (OrderRecord order : orders)
            sb.append(order.getId()).append('@');
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * The order list screen is closed once the last order is gone; otherwise it is refilled.
     */
    final void notifyUi()
    {
        WorkActivity uiContext = this.state.workScreen;
        if (uiContext != null)
            uiContext.updateShowOrderButton();
        OrderListActivity liveView = this.state.orderListScreen;
        if(liveView != null)
        {
            if (getOrderCount() == 0)
                liveView.finish();
            else
                liveView.fillOrderList();
        }
    }
}
