/*
 * Drives a BookShop through the Service by queuing text commands on a CloudStandIn server and
 * reading back the requests the instance sends, mainly SetInstanceDetails and
 * SetPluginPageDetails. The server starts once per class, and dedicatedServerName is set before
 * any test builds a BookShop in startShop; after each test the Service from getInstance is
 * stopped. page queues GET_PLUGIN_PAGE and flattens the answer's items, and texts joins chosen
 * properties with "|" so a whole page can be compared as a list of strings. deliver queues
 * commands and then waits for two RegisterInstance polls, so pages read after it show their
 * effect. Page ids 91, 92 and 93 are the list pages named in the details; an order's page uses the
 * order's id.
 */
package com.norrino.sample.cloud.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.garnelix.cloud.Service;
import com.garnelix.cloud.service.RequestParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

import standin.CloudStandIn;

/**
 * The Book Shop's answers to the commands that the stand-in cloud service relays.
 */
public class BookShopTest {

    /**
     * Separates the plugin class name and the arguments inside one command line, as in
     * "GET_PLUGIN_PAGE " + CLASS + SEP + 93.
     */
    static final String SEP = "[>x1x2x3x4x5<]";
    /**
     * The plugin class name every plugin command here names; ServiceTest shows that commands
     * naming another class are ignored.
     */
    static final String CLASS = "com.garnelix.cloud.Service";

    static CloudStandIn standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 is passed, and the port actually in use is read back through getPort.
        standIn = new CloudStandIn(0);
        // Set once, before any test creates a BookShop in startShop, so the shop's service is
        // pointed at localhost and this port.
        System.setProperty("dedicatedServerName", "localhost:" + standIn.getPort());
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void startShop() {
        // The new shop is not kept: tests reach it only through commands relayed by the server.
        new BookShop();
    }

    @After
    public void stopService() {
        // Stopping after every test lets the next test's BookShop start the service again.
        Service.getInstance().stop();
    }

    /**
     * Sends a command and returns once the instance has polled twice since, so that it is handled.
     */
    static void deliver(String... lines) throws InterruptedException {
        // Clearing first means the RegisterInstance waits below count only polls made after these
        // commands were queued.
        standIn.requests.clear();
        for (String line : lines) {
            standIn.queue(line, null);
        }
        // Waiting for a second poll, not just the first, is what lets a test read a page right
        // after deliver and see the command's effect.
        standIn.next("RegisterInstance");
        standIn.next("RegisterInstance");
    }

    /**
     * The items of every group, in order.
     */
    static List<SoapObject> items(SoapObject details) {
        List<SoapObject> items = new ArrayList<SoapObject>();
        for (SoapObject group : RequestParser.parseList((SoapObject) details.getProperty("Groups"))) {
            // Only groups whose Items came back as a structure are read; the empty answer for page
            // 90 gives an empty list.
            if (group.getProperty("Items") instanceof SoapObject) {
                items.addAll(RequestParser.parseList((SoapObject) group.getProperty("Items")));
            }
        }
        return items;
    }

    static List<SoapObject> page(int pageId) throws InterruptedException {
        standIn.queue("GET_PLUGIN_PAGE " + CLASS + SEP + pageId, null);
        // Takes the instance's SetPluginPageDetails answer to that GET_PLUGIN_PAGE and flattens
        // its pageDetails.
        return items((SoapObject) standIn.next("SetPluginPageDetails").getProperty("pageDetails"));
    }

    static List<String> texts(List<SoapObject> items, String... properties) {
        List<String> texts = new ArrayList<String>();
        for (SoapObject item : items) {
            StringBuilder text = new StringBuilder();
            for (String property : properties) {
                // No "|" goes before the first value, and a null value is written as the text
                // "null": Type, Title and Subtitle of a page item give "PAGE|List Books|null".
                text.append((text.length() == 0) ? "" : "|").append(item.getProperty(property));
            }
            texts.add(text.toString());
        }
        return texts;
    }

    static int firstOrderId() throws InterruptedException {
        // Page 91 lists orders, each item carrying its order id as ItemId; that id is also the
        // order's page id.
        return Integer.parseInt(page(91).get(0).getProperty("ItemId").toString());
    }

    /**
     * The subtitle and style of the item of an order's page that has that title.
     */
    static String orderField(int orderId, String title) throws InterruptedException {
        for (SoapObject item : page(orderId)) {
            if (item.getProperty("Title").toString().equals(title)) {
                return item.getProperty("Subtitle") + "|" + item.getProperty("Style");
            }
        }
        // Null when no item of the page has that title.
        return null;
    }

    @Test
    public void detailsBringTheStatistics() throws Exception {
        standIn.queue("GET_COMPUTER_DETAILS", null);
        // Type, Title, Subtitle and ItemId of every details item; the PAGE ids 93, 91 and 92 are
        // the page ids used by page, and COMMAND 2 is what resetDataBankReplacesTheData sends.
        List<String> items = texts(items((SoapObject) standIn.next("SetInstanceDetails").getProperty("details")), "Type", "Title", "Subtitle", "ItemId");
        assertEquals("VALUE|Book Count: |50|0", items.get(0));
        // Only the prefix is checked, because the order count is not fixed.
        assertTrue(items.get(1).startsWith("VALUE|Orders Count: |"));
        assertEquals(List.of("VALUE|Canceled Orders Count: |0|0", "PAGE|List Books|null|93", "PAGE|List Orders|null|91",
                "PAGE|List Canceled Orders|null|92", "COMMAND|Reset DataBank|null|2"), items.subList(2, 7));
    }

    @Test
    public void listPagesAndAnOrderPage() throws Exception {
        List<String> books = texts(page(93), "Type", "Subtitle");
        assertEquals(50, books.size());
        // A book's Subtitle is its price with one digit before the point and two after, such as
        // "4.99".
        assertTrue(books.get(0).matches("VALUE\\|\\d\\.\\d\\d"));
        List<SoapObject> orders = page(91);
        assertTrue(orders.get(0).getProperty("Title").toString().startsWith("Client: "));
        int id = Integer.parseInt(orders.get(0).getProperty("ItemId").toString());
        List<SoapObject> order = page(id);
        // Inputs are identified from the order id: for order 5 the pick lists are "client.5" and
        // "book.5" and the other inputs are "5"; Book Price and Canceled have no InputId.
        assertEquals(List.of("INPUT_PICKLIST|Client Name: |client." + id, "INPUT_PICKLIST|Book Name: |book." + id, "VALUE|Book Price: |null",
                "INPUT_DATETIME|Order Date: |" + id, "INPUT_NUMBER|Quantity: |" + id, "INPUT_TEXT|Transaction: |" + id,
                "VALUE|Canceled: |null", "COMMAND|Cancel Order|null"), texts(order, "Type", "Title", "InputId"));
        // The client pick list holds 50 choices.
        assertEquals(50, RequestParser.parseList((SoapObject) order.get(0).getProperty("PickListItems")).size());
        // No order has id 90: the page comes back empty.
        assertEquals(List.of(), page(90));
    }

    @Test
    public void cancellingAndResettingAnOrder() throws Exception {
        int id = firstOrderId();
        // Page command 1 on the order's own page cancels it; the arguments are the page id and
        // then the command id.
        deliver("PLUGIN_PAGE_COMMAND " + CLASS + SEP + id + SEP + "1");
        assertEquals("Yes|WARNING", orderField(id, "Canceled: "));
        // Once cancelled, the eighth item is the command Reset Order with id 3.
        assertEquals("Reset Order|3", texts(page(id), "Title", "ItemId").get(7));
        // The canceled list holds only this order; the details report no canceled orders at the
        // start.
        assertEquals(List.of(Integer.toString(id)), texts(page(92), "ItemId"));
        deliver("PLUGIN_PAGE_COMMAND " + CLASS + SEP + id + SEP + "3");
        // Command 3 undoes the cancel, and the Canceled value returns to No with INFORMATION
        // style.
        assertEquals("No|INFORMATION", orderField(id, "Canceled: "));
    }

    @Test
    public void editingAnOrderThroughItsInputs() throws Exception {
        int id = firstOrderId();
        List<SoapObject> before = page(id);
        // The client at position 2 and the book at position 4 are chosen; the values sent below
        // are 3 and 5, so the assertions expect a pick-list value one above the list position.
        SoapObject client = RequestParser.parseList((SoapObject) before.get(0).getProperty("PickListItems")).get(2);
        SoapObject book = RequestParser.parseList((SoapObject) before.get(1).getProperty("PickListItems")).get(4);
        // Each input command carries the input id and then the value; the date and time value is
        // year, month, day, hour and minute, 2025-01-02 15:30.
        deliver("PLUGIN_INPUT_TEXT " + CLASS + SEP + id + SEP + "TX-42", "PLUGIN_INPUT_NUMBER " + CLASS + SEP + id + SEP + "7",
                "PLUGIN_INPUT_DATETIME " + CLASS + SEP + id + SEP + "202501021530",
                "PLUGIN_INPUT_PICKLIST " + CLASS + SEP + "client." + id + SEP + "3", "PLUGIN_INPUT_PICKLIST " + CLASS + SEP + "book." + id + SEP + "5");
        List<String> after = texts(page(id), "Subtitle");
        assertEquals(client.getProperty("Name").toString(), after.get(0));
        assertEquals(book.getProperty("Name").toString(), after.get(1));
        // The old java.util.Date constructor counts years from 1900 and months from 0, so 125 and
        // 0 give January 2025.
        assertEquals(new java.util.Date(125, 0, 2, 15, 30).toString(), after.get(3));
        // Positions 4 and 5 are Quantity and Transaction; position 2, Book Price, is not an input.
        assertEquals(List.of("7", "TX-42"), after.subList(4, 6));
    }

    @Test
    public void resetDataBankReplacesTheData() throws Exception {
        List<String> books = texts(page(93), "Title");
        // Command 2 is Reset DataBank, as the details list shows.
        deliver("PLUGIN_COMMAND " + CLASS + SEP + "2");
        assertNotEquals(books, texts(page(93), "Title"));
        List<String> orders = texts(page(91), "ItemId");
        // Either no orders or one order with id "0" is accepted; the list is the failure message.
        assertTrue(orders.toString(), orders.isEmpty() || orders.equals(List.of("0")));
    }
}
