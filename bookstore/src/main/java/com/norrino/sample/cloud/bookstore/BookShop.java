/*
 * Publishes a small book shop through the cloud Service: it generates 50 books and 50 client
 * names, registers callback handlers, starts the service, then adds one order every 10 seconds on
 * a background thread until 50 exist. The details view links to three list pages by fixed page
 * ids. Any other page id is treated as an order id, and that order's page carries inputs whose
 * input ids embed the same id, so input-change callbacks parse it back and edit the matching
 * Order. Handler callbacks and the adder thread share the order, book and client lists and the
 * pick lists. The reset command replaces all of them and restarts order ids at 0.
 */
package com.norrino.sample.cloud.bookstore;

import com.garnelix.cloud.Service;
import com.garnelix.cloud.handlers.CommandReceivedHandler;
import com.garnelix.cloud.handlers.DetailsRequestHandler;
import com.garnelix.cloud.handlers.ExceptionOccurredHandler;
import com.garnelix.cloud.handlers.InputValueChangedHandler;
import com.garnelix.cloud.handlers.PageCommandReceivedHandler;
import com.garnelix.cloud.handlers.PageRequestHandler;
import com.garnelix.cloud.model.CommandItem;
import com.garnelix.cloud.model.Date;
import com.garnelix.cloud.model.DateTime;
import com.garnelix.cloud.model.DateTimeInputItem;
import com.garnelix.cloud.model.Group;
import com.garnelix.cloud.model.Groups;
import com.garnelix.cloud.model.NumberInputItem;
import com.garnelix.cloud.model.PageItem;
import com.garnelix.cloud.model.PickListInputItem;
import com.garnelix.cloud.model.PickListItem;
import com.garnelix.cloud.model.PickListItems;
import com.garnelix.cloud.model.SimpleItem;
import com.garnelix.cloud.model.SimpleItemStyle;
import com.garnelix.cloud.model.TextInputItem;
import com.garnelix.cloud.model.Time;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class BookShop {

    /**
     * Set in the static block to exactly two fraction digits, so a price of 4.2 prints as 4.20;
     * separators follow the default locale.
     */
    private static DecimalFormat priceFormatter;
    /**
     * The adder thread and the reset command write this list while handler callbacks iterate it.
     * Copy-on-write iteration reads a snapshot, so those loops never throw
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Order> orderList = new CopyOnWriteArrayList<Order>();
    /**
     * Position i is offered as pick list value i + 1. The reset command reassigns the whole list.
     */
    private ArrayList<Book> bookList = new ArrayList<Book>();
    /**
     * addOrders indexes this list by the current order count, so it must hold at least as many
     * names as orders are created (50).
     */
    private ArrayList<String> clientList = new ArrayList<String>();
    /**
     * Final and refilled in place by regeneratePickLists, never replaced.
     */
    private final PickListItems clientPickList = new PickListItems();
    private final PickListItems bookPickList = new PickListItems();
    
    /**
     * Order ids run 0–49 between resets, so these list page ids cannot collide with an order page
     * id.
     */
    private static final int PAGE_LIST_ORDERS = 91;
    private static final int PAGE_LIST_CANCELED_ORDERS = 92;
    private static final int PAGE_LIST_BOOKS = 93;

    /**
     * COMMAND_CLEAR_DATA is offered on the details view and handled by MyCommandReceivedHandler.
     * The other two appear on order pages and are handled by MyPageCommandReceivedHandler.
     */
    private static final int COMMAND_CANCEL_ORDER = 1;
    private static final int COMMAND_CLEAR_DATA = 2;
    private static final int COMMAND_RESET_ORDER = 3;

    static {
        // Minimum and maximum fraction digits are both 2, so whole prices also show two decimals,
        // for example 5 becomes 5.00.
        priceFormatter = new DecimalFormat();
        priceFormatter.setMaximumFractionDigits(2);
        priceFormatter.setMinimumFractionDigits(2);
    }

    /**
     * Data and pick lists are built before any handler is registered or the service starts, so the
     * first callbacks already see filled lists.
     */
    public BookShop() {
        bookList = DataBank.generateBooks();
        clientList = DataBank.generateClientNames();
        regeneratePickLists();
        
        String computername = "Unknown";
        // If the lookup fails, the exception is printed and the description reads "Running on
        // Unknown".
        try {
            computername = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            System.out.println(e);
        }
        
        Service.getInstance().configure("Book Shop", "Cloud", "Running on "+computername, false);

        String username = "Norrino Username";
        String password = "Norrino Password";
        String apiKey = "Norrino API Key";
        
        // Every handler is registered before start is called.
        Service.getInstance().setDetailsRequestHandler(new MyDetailsRequestHandler());
        Service.getInstance().setPageRequestHandler(new MyPageRequestHandler());
        
        Service.getInstance().setCommandReceivedHandler(new MyCommandReceivedHandler());
        Service.getInstance().setPageCommandReceivedHandler(new MyPageCommandReceivedHandler());
        
        Service.getInstance().setExceptionOccurredHandler(new MyExceptionOccurredHandler());

        Service.getInstance().setInputValueChangedHandler(new InputEvents());

        // The last argument comes from the dedicatedServerName system property and is null when
        // that property is not set.
        Service.getInstance().start(username, password, apiKey, System.getProperty("dedicatedServerName"));
        
        // Runs addOrders on its own thread so the constructor returns at once. The thread inherits
        // non-daemon status from the main thread.
        new Thread() 
        {
            @Override
            public void run() 
            {
                addOrders();
            }
        }.start();
    }

    /**
     * Pick list values are 1-based: the book at index 0 gets value 1, and
     * onPickListInputValueChanged subtracts 1 to get back to the list index. The book item's third
     * argument is the price's plain toString, not the two-decimal format.
     */
    private void regeneratePickLists() {
        clientPickList.clear();
        bookPickList.clear();

        for (int i = 0; i < bookList.size(); i++) {
            bookPickList.add(new PickListItem(i + 1, bookList.get(i).getName(), bookList.get(i).getPrice().toString()));
        }
        for (int i = 0; i < clientList.size(); i++) {
            clientPickList.add(new PickListItem(i + 1, clientList.get(i)));
        }
    }

    /**
     * The n-th order (n being the current count) pairs client n with book n, so orders 0–49 use
     * entries 0–49. Each add is followed by a 10-second sleep, so reaching 50 orders takes about
     * 500 seconds. An interrupt is printed and the loop continues. The loop ends only when the
     * count equals exactly 50.
     */
    private void addOrders() {
        while (orderList.size() != 50) {
            orderList.add(new Order(clientList.get(orderList.size()), bookList.get(orderList.size())));
            try
            {
                Thread.sleep(10000);
            }
            catch (InterruptedException ex)
            {
                System.out.println(ex);
            }
        }
    }

    /**
     * Scans every order on each call; nothing keeps a running count.
     */
    private int getCanceledOrdersCount() {
        int result = 0;
        for (Order co : orderList) {
            if (co.isCanceled()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Order ids double as page ids, hence the parameter name. Returns null when no order matches.
     */
    private Order getOrderWithId(int pageId) {
        for (Order order : orderList) {
            if (order.getId() == pageId)
            {
                return order;
            }
        }
        return null;
    }

    /**
     * This multi-line text is the label for each order's entry on both order list pages.
     */
    private String orderToString(Order order) {
        return 
            "Client: " + order.getClient() + "\n" +
            "Book: " + order.getBook().getName() + "\n" +
            "Book Price: " + priceFormatter.format(order.getBook().getPrice()) + "\n" +
            "Canceled: " + (order.isCanceled() ? "Yes" : "No");
    }
    /**
     * Rebuilds the whole details view on every request, so the counts reflect the lists at that
     * moment. Groups appear in the order they are added.
     */
    class MyDetailsRequestHandler implements DetailsRequestHandler {

        @Override
        public void onDetailsRequest() 
        {
            Groups container = new Groups();

            Group stats = new Group("Statistics");
            stats.getItems().add(new SimpleItem("Book Count: ", Integer.toString(bookList.size())));
            stats.getItems().add(new SimpleItem("Orders Count: ", Integer.toString(orderList.size())));
            stats.getItems().add(new SimpleItem("Canceled Orders Count: ", Integer.toString(getCanceledOrdersCount())));

            Group pages = new Group("Lists");
            pages.getItems().add(new PageItem(PAGE_LIST_BOOKS, "List Books"));
            pages.getItems().add(new PageItem(PAGE_LIST_ORDERS, "List Orders"));
            pages.getItems().add(new PageItem(PAGE_LIST_CANCELED_ORDERS, "List Canceled Orders"));
            
            Group actions = new Group("Actions");
            actions.getItems().add(new CommandItem(COMMAND_CLEAR_DATA, "Reset DataBank"));
            
            container.add(stats);
            container.add(pages);
            container.add(actions);
            
            Service.getInstance().setDetails(container);
        }

    }

    /**
     * Ids 91–93 are list pages. Any other id is taken as an order id and shows that order's
     * editable fields, or an empty group when no order has that id.
     */
    class MyPageRequestHandler implements PageRequestHandler {

        @Override
        public void onPageRequest(int pageId, String deviceIdentifier) 
        {
            Groups container = new Groups();
            // Each case assigns contents before it breaks, so a group is always added below. An
            // unknown order id yields an empty "Order Details" group.
            Group contents = null;
            Order current;
            
            switch (pageId) {
                case PAGE_LIST_ORDERS:
                    contents = new Group("Order List");
                    // Each entry's page id is the order id, so opening it comes back through the
                    // default case.
                    for (Order o : orderList) {
                        contents.getItems().add(new PageItem(o.getId(), orderToString(o)));
                    }
                    break;
                case PAGE_LIST_CANCELED_ORDERS:
                    contents = new Group("Canceled Order List");
                    for (Order co : orderList) {
                        if (co.isCanceled()) {
                            contents.getItems().add(new PageItem(co.getId(), orderToString(co)));
                        }
                    }
                    break;
                case PAGE_LIST_BOOKS:
                    contents = new Group("Book List");
                    // Books are plain items with no page link.
                    for (Book b : bookList) {
                       contents.getItems().add(new SimpleItem(b.getName(), priceFormatter.format(b.getPrice())));
                    }
                    break;
                default:
                    contents = new Group("Order Details");
                    current = getOrderWithId(pageId);
                    if (current == null) {
                        break;
                    }
                    // Pick list input ids carry a "client." or "book." prefix and the other inputs
                    // use the bare id, for example "book.7" and "7" for order 7.
                    // onPickListInputValueChanged splits on the dot, and the other callbacks parse
                    // the whole id.
                    contents.getItems().add(new PickListInputItem("client." + Integer.toString(pageId), 
                            "Client Name: ", current.getClient(), clientPickList));
                    contents.getItems().add(new PickListInputItem("book." + Integer.toString(pageId), 
                            "Book Name: ", current.getBook().getName(), bookPickList));
                    contents.getItems().add(new SimpleItem("Book Price: ", priceFormatter.format(current.getBook().getPrice()),
                            SimpleItemStyle.INFORMATION));
                    // The initial value is java.util.Date's toString output.
                    contents.getItems().add(new DateTimeInputItem(Integer.toString(pageId), 
                            "Order Date: ", current.getPurchaseDate().toString()));
                    contents.getItems().add(new NumberInputItem(Integer.toString(pageId), 
                            "Quantity: ", Integer.toString(current.getQuantity())));
                    contents.getItems().add(new TextInputItem(Integer.toString(pageId), 
                            "Transaction: ", current.getTransactionIdentifier()));
                    contents.getItems().add(new SimpleItem("Canceled: ", current.isCanceled() ? "Yes" : "No",
                            current.isCanceled() ? SimpleItemStyle.WARNING : SimpleItemStyle.INFORMATION));
                    // Exactly one of the two commands is shown, depending on the current canceled
                    // state.
                    if (!current.isCanceled()) {
                        contents.getItems().add(new CommandItem(COMMAND_CANCEL_ORDER, "Cancel Order"));
                    } else {
                        contents.getItems().add(new CommandItem(COMMAND_RESET_ORDER, "Reset Order"));
                    }
                    break;
            }

            container.add(contents);
            
            // Details are keyed by the requested id, whether it is a list page or an order.
            Service.getInstance().setPageDetails(pageId, container);
        }
    }

    /**
     * Any command id other than COMMAND_CLEAR_DATA is ignored.
     */
    class MyCommandReceivedHandler implements CommandReceivedHandler {
        @Override
        public void onCommandReceived(int commandId, String deviceIdentifier) 
        {
            if (commandId == COMMAND_CLEAR_DATA)
            {
                bookList = DataBank.generateBooks();
                clientList = DataBank.generateClientNames();
                orderList.clear();
                // The pick lists are rebuilt after the new lists are assigned, so their values
                // index the new data.
                regeneratePickLists();
                // Order ids restart at 0 only after the old orders are cleared, so ids stay unique
                // among the orders that remain.
                Order.initializeIds();
            }
        }
    }

    class MyPageCommandReceivedHandler implements PageCommandReceivedHandler {

        @Override
        public void onPageCommandReceived(int pageId, int commandId, String deviceIdentifier) 
        {
            // pageId here is the id of the order page that sent the command. Other command ids are
            // ignored.
            if (commandId == COMMAND_CANCEL_ORDER)
            {
                getOrderWithId(pageId).setCanceled(true);
            }
            else if (commandId == COMMAND_RESET_ORDER)
            {
                getOrderWithId(pageId).setCanceled(false);
            }
        }
    }
    
    class MyExceptionOccurredHandler implements ExceptionOccurredHandler
    {

        @Override
        public void onExceptionOccurred(Exception ex) 
        {
            // Exceptions reported by the service are only printed.
            System.out.println(ex.toString());
        }
    }

    class InputEvents implements InputValueChangedHandler {

        @Override
        public void onTextInputValueChanged(String inputId, String value) {
            System.out.println(inputId + " " +value);
            // inputId is the bare order id, so "7" edits order 7.
            getOrderWithId(Integer.parseInt(inputId)).setTransactionIdentifier(value);
        }

        @Override
        public void onNumericInputValueChanged(String inputId, int value) {
            System.out.println(inputId + " " + Integer.toString(value));
            getOrderWithId(Integer.parseInt(inputId)).setQuantity(value);
        }

        @Override
        public void onPickListInputValueChanged(String inputId, int value) {
            // The dot is escaped because split takes a regular expression; "book.7" splits into
            // "book" and "7".
            String[] parts = inputId.split("\\.");

            if (parts[0].equals("book")) {
                // value is the 1-based pick list value, so value 3 selects bookList.get(2).
                getOrderWithId(Integer.parseInt(parts[1])).setBook(bookList.get(value - 1));
            } else if (parts[0].equals("client")) {
                getOrderWithId(Integer.parseInt(parts[1])).setClient(clientList.get(value - 1));
            }
        }

        /**
         * Order pages create only date-time inputs, so the date-only and time-only callbacks have
         * nothing to update.
         */
        @Override public void onDateInputValueChanged(String inputId, Date value) {}

        @Override
        public void onDateTimeInputValueChanged(String inputId, DateTime value)
        {
            // The deprecated java.util.Date constructor takes the year minus 1900 and a zero-based
            // month. The month is passed through unchanged and seconds are set to 0.
            getOrderWithId(Integer.parseInt(inputId)).setPurchaseDate(new java.util.Date(value.getYear() - 1900, value.getMonth(), value.getDay(), value.getHour(), value.getMinutes(), 0));
        }

        @Override public void onTimeInputValueChanged(String inputId, Time value) {}
    }
}
