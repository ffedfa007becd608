/*
 * Adds, lists and deletes recordings and reminders on the StandInTV process, which keeps them by
 * id and lists their times to the minute. Each test checks the code in each add or delete
 * callback. It also checks that a listed item returns the same start time it was given.
 */
package com.Welderia.TVCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Recordings and reminders. */
public class RecordTest extends StandInTestBase {
	/**
	 * The default zone is saved here and restored after each test, because setDefault changes it
	 * for the whole JVM.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private VSChannelFromTV channel;
	private Date start;

	@Before
	public void selectChannelAndTime() throws Exception {
		// A zone off UTC, so that createTimedObjXML's conversion to the TV's time is at work.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
		connect();
		// Index 2 is the third channel: rsn 3, News & Weather.
		channel = tvc.getActiveChannelList().get(2);
		// The start is rounded down to a whole minute and set one hour ahead, so times listed to
		// the minute compare equal. For example, 1,000,123,456 ms becomes 1,000,080,000 +
		// 3,600,000 = 1,003,680,000.
		start = new Date(System.currentTimeMillis() / 60000 * 60000 + 3600000);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Each item lasts half an hour with repeat o, which a record's isOnce reads back as true.
	 */
	private <T extends VSTimedObject> T timed(T timed) {
		timed.setStartDateTime(start);
		timed.setEndDateTime(new Date(start.getTime() + 1800000));
		timed.setRepeatOptions("o");
		return timed;
	}

	@Test
	public void recordingIsAddedListedAndDeleted() throws Exception {
		assertTrue(tvc.addRecord(channel, timed(new VSRecordFromTV())));
		assertEquals("success 80003009 true", heard.get(1));
		ArrayList<VSRecordFromTV> records = tvc.getRecordList();
		VSRecordFromTV record = records.get(records.size() - 1);
		// The name is built from the channel's rsn and name.
		assertEquals("3 - News & Weather", record.getName());
		assertEquals(start, record.getStartDateTime());
		assertEquals(start.getTime() + 1800000, record.getEndDateTime().getTime());
		assertTrue(record.isOnce());
		assertTrue(tvc.deleteRecord(record.getId()));
		assertEquals("success 80003009 false", heard.get(2));
		assertFalse(tvc.getRecordList().stream().anyMatch(r -> r.getId() == record.getId()));
		tvc.deleteRecord(record.getId());
		assertEquals("error 80003001 false", heard.get(3));
	}

	@Test
	public void reminderIsAddedListedAndDeleted() throws Exception {
		assertTrue(tvc.addReminder(channel, timed(new VSReminderFromTV())));
		assertEquals("success 80044009 true", heard.get(1));
		await(printed, "[4662] ADD_TIMER  <timer><service");
		ArrayList<VSReminderFromTV> reminders = tvc.getReminderList();
		VSReminderFromTV reminder = reminders.get(reminders.size() - 1);
		assertEquals("3 - News & Weather", reminder.getName());
		assertEquals(start, reminder.getStartDateTime());
		assertTrue(tvc.deleteReminder(reminder.getId()));
		assertEquals("success 80044009 false", heard.get(2));
		assertTrue(tvc.getReminderList().isEmpty());
		tvc.deleteReminder(reminder.getId());
		assertEquals("error 80044001 false", heard.get(3));
	}
}
