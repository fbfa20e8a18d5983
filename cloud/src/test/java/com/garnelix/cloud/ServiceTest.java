/*
 * Exercises Service against a CloudStandIn server: each test configures the service, installs
 * handlers, starts it with credentials and the server's address, queues text commands, and checks
 * the requests the service sends back. A command line is its name, a space, then arguments joined
 * by SEP; plugin commands start with the plugin class name. Handler callbacks record strings in
 * received, and problems reported through setExceptionOccurredHandler land in exceptions; both are
 * polled with time limits, so a missing event fails the test rather than hanging it. tearDown
 * stops the service after every test, because configure throws while the service is started.
 */
package com.garnelix.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garnelix.cloud.handlers.InputValueChangedHandler;
import com.garnelix.cloud.model.CommandItem;
import com.garnelix.cloud.model.Date;
import com.garnelix.cloud.model.DateInputItem;
import com.garnelix.cloud.model.DateTime;
import com.garnelix.cloud.model.DateTimeInputItem;
import com.garnelix.cloud.model.Group;
import com.garnelix.cloud.model.Groups;
import com.garnelix.cloud.model.NotificationPriority;
import com.garnelix.cloud.model.NumberInputItem;
import com.garnelix.cloud.model.PageItem;
import com.garnelix.cloud.model.PickListInputItem;
import com.garnelix.cloud.model.PickListItem;
import com.garnelix.cloud.model.PickListItems;
import com.garnelix.cloud.model.SimpleItem;
import com.garnelix.cloud.model.SimpleItemStyle;
import com.garnelix.cloud.model.TextInputItem;
import com.garnelix.cloud.model.Time;
import com.garnelix.cloud.model.TimeInputItem;
import com.garnelix.cloud.service.RequestParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

import standin.CloudStandIn;

/**
 * The library's jobs, run against the stand-in cloud service.
 */
public class ServiceTest {

    /**
     * Separates arguments in command lines, as in "PLUGIN_PAGE_COMMAND " + CLASS + SEP + "9" + SEP
     * + "3".
     */
    static final String SEP = "[>x1x2x3x4x5<]";
    static final String CLASS = "com.garnelix.cloud.Service";

    static CloudStandIn standIn;

    /**
     * Obtained from Service.getInstance; setUp configures it and tearDown stops it.
     */
    final Service service = Service.getInstance();
    /**
     * Filled from the service's own work through the handler installed in setUp, and read with
     * poll and a timeout.
     */
    final BlockingQueue<Exception> exceptions = new LinkedBlockingQueue<Exception>();
    /**
     * One line per handler call, such as "command 2" followed by the device name.
     */
    final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 is passed; start reads the real port back with getPort.
        standIn = new CloudStandIn(0);
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void setUp() {
        // Clears requests recorded by an earlier test before this one starts.
        standIn.requests.clear();
        // "Web" comes back as the computer Name in RegisterInstance.
        service.configure("Web", "Default", "Test instance", false);
        service.setExceptionOccurredHandler(exceptions::add);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    void start(String username) {
        // "secret1" is the password that RegisterInstance is expected to carry.
        service.start(username, "secret1", "key", "localhost:" + standIn.getPort());
    }

    String nextReceived() throws InterruptedException {
        // Null after 20 seconds with nothing received, so the comparison fails instead of
        // blocking.
        return received.poll(20, TimeUnit.SECONDS);
    }

    static List<SoapObject> list(SoapObject object, String name) {
        return RequestParser.parseList((SoapObject) object.getProperty(name));
    }

    @Test
    public void startRegistersAndPolls() throws Exception {
        start("user01");
        // Starting asks GetServerInfo first, then registers; the second RegisterInstance shows the
        // instance goes on polling.
        assertNotNull(standIn.next("GetServerInfo"));
        SoapObject register = standIn.next("RegisterInstance");
        assertEquals("secret1", register.getProperty("password").toString());
        SoapObject computer = (SoapObject) register.getProperty("computer");
        assertEquals(service.getInstanceIdentifier(), computer.getProperty("ComputerIdentifier").toString());
        assertEquals("Web", computer.getProperty("Name").toString());
        assertNotNull(standIn.next("RegisterInstance"));
        assertTrue(service.isStarted());
        // Once started, configure is refused.
        assertThrows(RuntimeException.class, () -> service.configure("Other", "Default", "", false));
    }

    @Test
    public void shortCredentialsAreReportedAndLeaveTheServiceStopped() throws Exception {
        // " abc  " is six characters with its spaces yet is refused; the refusal comes through the
        // exception handler, not from start.
        start(" abc  ");
        assertEquals("Invalid username", exceptions.poll(5, TimeUnit.SECONDS).getMessage());
        assertFalse(service.isStarted());
        // Likewise " 12345 " is seven characters with its spaces and is refused as the password.
        service.start("user01", " 12345 ", "key", "localhost:" + standIn.getPort());
        assertEquals("Invalid password", exceptions.poll(5, TimeUnit.SECONDS).getMessage());
        assertFalse(service.isStarted());
    }

    @Test
    public void detailsRequestSendsEachItemKind() throws Exception {
        PickListItems choices = new PickListItems();
        choices.add(new PickListItem(1, "One", "First"));
        choices.add(new PickListItem(2, "Two"));
        // Runs when GET_COMPUTER_DETAILS arrives; setDetails sends SetInstanceDetails with these
        // groups.
        service.setDetailsRequestHandler(() -> {
            Group group = new Group("All");
            group.getItems().add(new SimpleItem("Simple", "sub", SimpleItemStyle.WARNING));
            group.getItems().add(new PageItem(4, "Page"));
            group.getItems().add(new CommandItem(5, "Command"));
            group.getItems().add(new TextInputItem("t", "Text", null, "hello"));
            group.getItems().add(new NumberInputItem("n", "Number", null, 42));
            group.getItems().add(new DateInputItem("d", "Date", null, new Date(2025, 0, 2)));
            group.getItems().add(new TimeInputItem("h", "Time", null, new Time(9, 30)));
            group.getItems().add(new DateTimeInputItem("dt", "DateTime", null, new DateTime(2025, 0, 2, 15, 30)));
            group.getItems().add(new PickListInputItem("p", "Pick", null, choices, choices.findListItemWithId(2)));
            Groups details = new Groups();
            details.add(group);
            service.setDetails(details);
        });
        start("user01");
        standIn.queue("GET_COMPUTER_DETAILS", null);
        SoapObject details = (SoapObject) standIn.next("SetInstanceDetails").getProperty("details");
        assertEquals(service.getInstanceIdentifier(), details.getProperty("ComputerIdentifier").toString());
        SoapObject group = list(details, "Groups").get(0);
        assertEquals("All", group.getProperty("Title").toString());
        List<String> items = new ArrayList<String>();
        for (SoapObject item : list(group, "Items")) {
            items.add(item.getProperty("Type") + " " + item.getProperty("Title") + " " + item.getProperty("Style") + " "
                    + item.getProperty("ItemId") + " " + item.getProperty("InputId") + " " + item.getProperty("Value"));
        }
        // Items without an id send ItemId 0, and only the simple item has a Style; months count
        // from 0, so Date(2025, 0, 2) goes out as "20250102", Time(9, 30) as "0930", and the
        // chosen pick item as its id "2".
        assertEquals(List.of("VALUE Simple WARNING 0 null null", "PAGE Page null 4 null null", "COMMAND Command null 5 null null",
                "INPUT_TEXT Text null 0 t hello", "INPUT_NUMBER Number null 0 n 42", "INPUT_DATE Date null 0 d 20250102",
                "INPUT_TIME Time null 0 h 0930", "INPUT_DATETIME DateTime null 0 dt 202501021530", "INPUT_PICKLIST Pick null 0 p 2"), items);
        // The ninth item is the pick list; its first choice carries Id, Name and Description.
        SoapObject first = list(list(group, "Items").get(8), "PickListItems").get(0);
        assertEquals("1 One First", first.getProperty("Id") + " " + first.getProperty("Name") + " " + first.getProperty("Description"));
        // Items are marked with the plugin class name.
        assertEquals(CLASS, list(group, "Items").get(0).getProperty("PluginClassName").toString());
    }

    @Test
    public void pageRequestIsAnsweredWithThePageDetails() throws Exception {
        service.setPageRequestHandler((pageId, device) -> {
            // The handler gets the page id and the device name sent with the command.
            received.add(pageId + " " + device);
            Groups page = new Groups();
            page.add(new Group("Page " + pageId));
            service.setPageDetails(pageId, page);
        });
        start("user01");
        standIn.queue("GET_PLUGIN_PAGE " + CLASS + SEP + "7", null);
        assertEquals("7 stand-in device", nextReceived());
        SoapObject request = standIn.next("SetPluginPageDetails");
        // setPageDetails sends the page id both as the request's pageId and inside the details as
        // PageId.
        assertEquals("7", request.getProperty("pageId").toString());
        SoapObject page = (SoapObject) request.getProperty("pageDetails");
        assertEquals("7", page.getProperty("PageId").toString());
        assertEquals("Page 7", list(page, "Groups").get(0).getProperty("Title").toString());
    }

    @Test
    public void commandsReachTheirHandlers() throws Exception {
        service.setCommandReceivedHandler((commandId, device) -> received.add("command " + commandId + " " + device));
        service.setPageCommandReceivedHandler((pageId, commandId, device) -> received.add("page " + pageId + " " + commandId + " " + device));
        start("user01");
        // A plugin command carries the command id; a page command below carries the page id and
        // then the command id.
        standIn.queue("PLUGIN_COMMAND " + CLASS + SEP + "2", null);
        assertEquals("command 2 stand-in device", nextReceived());
        standIn.queue("PLUGIN_PAGE_COMMAND " + CLASS + SEP + "9" + SEP + "3", null);
        assertEquals("page 9 3 stand-in device", nextReceived());
    }

    /**
     * Turns each kind of input callback into one line, with dates written year/month/day as
     * received.
     */
    InputValueChangedHandler recordingInputs() {
        return new InputValueChangedHandler() {
            public void onTextInputValueChanged(String inputId, String value) {
                received.add("text " + inputId + " " + value);
            }

            public void onNumericInputValueChanged(String inputId, int value) {
                received.add("number " + inputId + " " + value);
            }

            public void onDateInputValueChanged(String inputId, Date value) {
                received.add("date " + inputId + " " + value.getYear() + "/" + value.getMonth() + "/" + value.getDay());
            }

            public void onTimeInputValueChanged(String inputId, Time value) {
                received.add("time " + inputId + " " + value.getHour() + ":" + value.getMinutes());
            }

            public void onDateTimeInputValueChanged(String inputId, DateTime value) {
                received.add("datetime " + inputId + " " + value.getYear() + "/" + value.getMonth() + "/" + value.getDay()
                        + " " + value.getHour() + ":" + value.getMinutes());
            }

            public void onPickListInputValueChanged(String inputId, int value) {
                received.add("picklist " + inputId + " " + value);
            }
        };
    }

    @Test
    public void inputValuesReachTheHandlerParsed() throws Exception {
        service.setInputValueChangedHandler(recordingInputs());
        start("user01");
        // Each row gives the command suffix, the value sent and the line expected: "20250102"
        // arrives as month 0, and "0930" as 9:30.
        String[][] inputs = {{"TEXT", "hello", "text a hello"}, {"NUMBER", "42", "number a 42"}, {"DATE", "20250102", "date a 2025/0/2"},
                {"TIME", "0930", "time a 9:30"}, {"DATETIME", "202501021530", "datetime a 2025/0/2 15:30"}, {"PICKLIST", "3", "picklist a 3"}};
        for (String[] input : inputs) {
            standIn.queue("PLUGIN_INPUT_" + input[0] + " " + CLASS + SEP + "a" + SEP + input[1], null);
            assertEquals(input[2], nextReceived());
        }
    }

    @Test
    public void notificationsCarryTheMessageAndTheMappedPriority() throws Exception {
        start("user01");
        Map<String, String> sent = new HashMap<String, String>();
        // A null priority is included, to check what it is sent as.
        NotificationPriority[] priorities = {NotificationPriority.CRITICAL, NotificationPriority.ELEVATED, NotificationPriority.NORMAL,
                NotificationPriority.LOW, null};
        for (NotificationPriority priority : priorities) {
            service.sendNotificationToAllDevices("message " + priority, priority);
            SoapObject request = standIn.next("SendNotification");
            sent.put(request.getProperty("message").toString(), request.getProperty("priority").toString());
        }
        // ELEVATED goes out spelled ELAVATED, and a null priority goes out as NORMAL.
        assertEquals(Map.of("message CRITICAL", "CRITICAL", "message ELEVATED", "ELAVATED", "message NORMAL", "NORMAL",
                "message LOW", "LOW", "message null", "NORMAL"), sent);
    }

    @Test
    public void changePasswordIsAcknowledgedWithTheNewPassword() throws Exception {
        start("user01");
        // CHANGE_PASSWORD names no class: its arguments are a request id, 17, and the new
        // password.
        standIn.queue("CHANGE_PASSWORD 17" + SEP + "new-secret", null);
        SoapObject acknowledgement = standIn.next("AcknowledgeCommandRequest");
        assertEquals("17", acknowledgement.getProperty("requestId").toString());
        assertEquals("new-secret", acknowledgement.getProperty("password").toString());
        // The next registration already uses the new password.
        assertEquals("new-secret", standIn.next("RegisterInstance").getProperty("password").toString());
    }

    void awaitStopped() throws InterruptedException {
        // Waits at most 200 times 100 ms, 20 seconds, for the service to report itself stopped.
        for (int i = 0; (i < 200) && service.isStarted(); i++) {
            Thread.sleep(100);
        }
        assertFalse(service.isStarted());
        // Rescheduling the stopped timer may be reported too.
        Thread.sleep(500);
        // Cleared so that late reports from the stopped service do not reach the next poll.
        exceptions.clear();
    }

    @Test
    public void stopAndDisableCommandsStopTheService() throws Exception {
        start("user01");
        // The text after the command name becomes the reported exception's message.
        standIn.queue("STOP_MONITORING_SERVICE Account closed", null);
        assertEquals("Account closed", exceptions.poll(20, TimeUnit.SECONDS).getMessage());
        awaitStopped();
        start("user01");
        standIn.queue("STOP_MONITORING_SERVICE  ", null);
        // A message of only spaces is reported as "Unknown exception".
        assertEquals("Unknown exception", exceptions.poll(20, TimeUnit.SECONDS).getMessage());
        awaitStopped();
        start("user01");
        // No report is checked for DISABLE_MONITORING_SERVICE, only that the service stops.
        standIn.queue("DISABLE_MONITORING_SERVICE", null);
        awaitStopped();
    }

    @Test
    public void instanceIdentifierIgnoresCaseAndSpacesAndTakesTheExtraIdentifier() {
        // A start refused for its password keeps the username, which is all the identifier needs.
        service.start(" User01 ", "", "key", null);
        String identifier = service.getInstanceIdentifier();
        // "cloud_" followed by 32 lowercase hexadecimal characters.
        assertTrue(identifier.matches("cloud_[0-9a-f]{32}"));
        // Name and group differ only in case and surrounding spaces, and the identifier stays the
        // same.
        service.configure(" WEB ", "default ", "Test instance", false);
        service.start("user01", "", "key", null);
        assertEquals(identifier, service.getInstanceIdentifier());
        // A fifth argument to configure gives another identifier.
        service.configure("Web", "Default", "Test instance", false, "second");
        service.start("user01", "", "key", null);
        assertNotEquals(identifier, service.getInstanceIdentifier());
        service.stop();
        // After stop the identifier is no longer available.
        assertThrows(RuntimeException.class, service::getInstanceIdentifier);
    }

    @Test
    public void badInputValuesAreReported() throws Exception {
        service.setInputValueChangedHandler(recordingInputs());
        start("user01");
        // "abc" is not a number.
        standIn.queue("PLUGIN_INPUT_NUMBER " + CLASS + SEP + "a" + SEP + "abc", null);
        assertTrue(exceptions.poll(20, TimeUnit.SECONDS) instanceof NumberFormatException);
        // "tomorrow" is not a date.
        standIn.queue("PLUGIN_INPUT_DATE " + CLASS + SEP + "a" + SEP + "tomorrow", null);
        assertTrue(exceptions.poll(20, TimeUnit.SECONDS) instanceof java.text.ParseException);
        // The input id is sent without a value.
        standIn.queue("PLUGIN_INPUT_TEXT " + CLASS + SEP + "a", null);
        assertEquals("Invalid number of arguments received on input text.", exceptions.poll(20, TimeUnit.SECONDS).getMessage());
        // The request id "x" is not a number.
        standIn.queue("CHANGE_PASSWORD x" + SEP + "new-secret", null);
        assertTrue(exceptions.poll(20, TimeUnit.SECONDS) instanceof NumberFormatException);
        // None of these bad commands reached the input handler.
        assertNull(received.poll());
    }

    @Test
    public void commandsForAnotherClassOrComputerAreIgnored() throws Exception {
        service.setCommandReceivedHandler((commandId, device) -> received.add("command " + commandId));
        start("user01");
        standIn.queue("PLUGIN_COMMAND com.example.Other" + SEP + "1", null);
        // The second argument of queue names a computer identifier other than this instance's.
        standIn.queue("PLUGIN_COMMAND " + CLASS + SEP + "2", "cloud_someone_else");
        standIn.queue("PLUGIN_COMMAND " + CLASS + SEP + "3", null);
        assertEquals("command 3", nextReceived());
        // Only command 3 arrives, and the one-second poll checks that nothing else follows.
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void uptimeWording() throws Exception {
        // Sets the private startTime by reflection, so uptimes of days can be checked at once.
        Field startTime = Service.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        long now = System.currentTimeMillis();
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, one day, hour, minute and second; the
        // seconds are not shown, and each unit is singular.
        startTime.set(service, now - 90061000L);
        assertEquals("1 day, 1 hour, 1 minute", service.getUptime());
        // Two of each unit, worded in the plural.
        startTime.set(service, now - 2 * 86400000L - 7200000L - 120000L);
        assertEquals("2 days, 2 hours, 2 minutes", service.getUptime());
        // A start time one second in the future gives an empty uptime.
        startTime.set(service, now + 1000L);
        assertEquals("", service.getUptime());
    }
}
