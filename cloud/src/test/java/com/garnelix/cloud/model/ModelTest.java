/*
 * Checks the rules that the group item list and the pick list keep when items are added, and that
 * Date, Time and DateTime parse and format their compact digit strings, even when several threads
 * do so at the same time. Each test builds its own values, so the tests share no state and can run
 * in any order.
 */
package com.garnelix.cloud.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.garnelix.cloud.exception.InvalidDataException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The rules of the groups and items that callers build, and the date and time values.
 */
public class ModelTest {

    @Test
    public void groupItemsRejectNullAndDuplicateIds() {
        // Ids are unique within each kind of item only, so the page with id 1 and the command with
        // id 1 are both accepted below.
        Group.Items items = new Group("g").getItems();
        items.add(new PageItem(0, "Page"));
        items.add(new CommandItem(1, "Command"));
        items.add(new PageItem(1, "Page with the command's id"));
        items.add(new SimpleItem("Simple"));
        // A duplicate fails only against an item of the same kind.
        assertEquals("A page with the same Id already exist", assertThrows(InvalidDataException.class, () -> items.add(new PageItem(1, "Again"))).getMessage());
        assertEquals("A command with the same Id already exist", assertThrows(InvalidDataException.class, () -> items.add(new CommandItem(1, "Again"))).getMessage());
        assertThrows(InvalidDataException.class, () -> items.add(null));
        // A page id of 0 was accepted above, so only negative page ids are rejected, while a
        // command needs an id of at least 1.
        assertThrows(InvalidDataException.class, () -> new PageItem(-1, "Negative"));
        assertThrows(InvalidDataException.class, () -> new CommandItem(0, "Zero"));
        // The four valid adds remain, so each rejected add left the list unchanged.
        assertEquals(4, items.size());
        assertEquals("Page with the command's id", items.findPageItemWithId(1).getTitle());
        assertNull(items.findCommandItemWithId(2));
    }

    @Test
    public void pickListItemsRejectNullNonPositiveAndDuplicateIds() {
        PickListItems items = new PickListItems();
        items.add(new PickListItem(1, "One"));
        // Only the type is checked here, which leaves either InvalidDataException or another
        // RuntimeException free to carry these messages.
        assertEquals("Invalid list item", assertThrows(RuntimeException.class, () -> items.add(null)).getMessage());
        assertThrows(RuntimeException.class, () -> items.add(new PickListItem(0, "Zero")));
        assertEquals("A list item with the same Id already exist", assertThrows(RuntimeException.class, () -> items.add(new PickListItem(1, "Again"))).getMessage());
        // The null, zero and duplicate adds all failed without changing the list.
        assertEquals(1, items.size());
        assertEquals("One", items.findListItemWithId(1).getName());
    }

    @Test
    public void datesAndTimesParseAndFormat() throws ParseException {
        // The getters give a zero-based month, so "01" becomes month 0.
        Date date = Date.parse("20250102");
        assertEquals("2025 0 2", date.getYear() + " " + date.getMonth() + " " + date.getDay());
        // The text month is one-based, and day 32 of month 0 rolls over to 1 February, which is
        // written as "20250201".
        assertEquals("20250201", new Date(2025, 0, 32).toString());
        Time time = Time.parse("0930");
        assertEquals("9 30", time.getHour() + " " + time.getMinutes());
        // 75 minutes past 9 normalises to 10:15.
        assertEquals("1015", new Time(9, 75).toString());
        DateTime dateTime = DateTime.parse("202501021530");
        assertEquals("2025 0 2 15 30", dateTime.getYear() + " " + dateTime.getMonth() + " " + dateTime.getDay() + " "
                + dateTime.getHour() + " " + dateTime.getMinutes());
        // Minute 60 of 23 o'clock carries into the next day, giving 3 January at midnight.
        assertEquals("202501030000", new DateTime(2025, 0, 2, 23, 60).toString());
        assertNull(Date.parse(null));
        assertNull(Time.parse(null));
        assertNull(DateTime.parse(null));
        assertThrows(ParseException.class, () -> Date.parse("abc"));
        assertThrows(ParseException.class, () -> Time.parse("abc"));
        assertThrows(ParseException.class, () -> DateTime.parse("abc"));
    }

    @Test
    public void datesAndTimesParseAndFormatOnSeveralThreadsAtOnce() throws InterruptedException {
        // The threads add to this set at the same time, so it is synchronized.
        Set<String> wrong = Collections.synchronizedSet(new TreeSet<String>());
        List<Thread> threads = new ArrayList<Thread>();
        for (int t = 1; t <= 4; t++) {
            // Thread 1 uses "20250101" and "0130", and threads 2 to 4 raise the day and the hour
            // by one each, so every thread expects a different result.
            String day = "2025010" + t, time = "0" + t + "30";
            threads.add(new Thread(() -> {
                for (int i = 0; i < 2000; i++) {
                    try {
                        String got = Date.parse(day) + " " + Time.parse(time) + " " + DateTime.parse(day + time);
                        // Each round trip must give back exactly the text that was parsed, so any
                        // result mixed up with another thread's shows up here.
                        if (!got.equals(day + " " + time + " " + day + time)) {
                            wrong.add(got);
                        }
                    } catch (Exception ex) {
                        wrong.add(ex.toString());
                    }
                }
            }));
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            // Every thread is joined before the assertion, so all of their additions to the set
            // are seen.
            thread.join();
        }
        assertEquals(Set.of(), wrong);
    }
}
