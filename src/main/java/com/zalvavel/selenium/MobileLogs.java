/*
 * Turns a device's raw log text into Selenium LogEntries for the single device log type.
 * getDeviceLog reads the log and the OS property from the device, splits the text into lines and
 * passes each line to createEntry along with the previous entry. createEntry picks the Android,
 * iOS or BlackBerry parser by OS name, and each parser reads a timestamp from that platform's line
 * layout. Lines whose time can't be read reuse the previous entry's timestamp, or the current time
 * if there is none.
 */
package com.zalvavel.selenium;

import com.zalvavel.selenium.api.IMobileDevice;
import com.zalvavel.selenium.api.IMobileLogs;
import com.zalvavel.selenium.options.MobileDeviceOS;
import com.zalvavel.selenium.options.MobileDeviceProperty;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.logging.LogEntries;
import org.openqa.selenium.logging.LogEntry;

public class MobileLogs implements IMobileLogs {

	private IMobileDevice _device;

	public MobileLogs(IMobileDevice device) {
		_device = device;
	}

	@Override
	public Set<String> getAvailableLogTypes() {
		// Collects the display name of every MobileLogTypes constant, although get serves only the
		// DEVICE one.
		Set<String> types = new HashSet<String>();
		for (MobileLogTypes logType : MobileLogTypes.values()) {
			types.add(logType.getDisplayName());
		}
		return types;
	}

	@Override
	public LogEntries get(String logType) {
		// A null type, or any type other than the DEVICE display name (compared ignoring case),
		// yields null rather than an empty LogEntries.
		LogEntries entries = null;
		if (logType != null
				&& logType.equalsIgnoreCase(MobileLogTypes.DEVICE.getDisplayName())) {
			entries = getDeviceLog();
		}
		return entries;
	}

	private LogEntries getDeviceLog() {
		String log = _device.getLog();
		// Splitting on \n alone keeps any trailing \r in the entry text, and an empty log still
		// gives one empty line.
		String[] lines = log.split("\n");
		List<LogEntry> lineEntries = new ArrayList<LogEntry>(lines.length);
		String os = _device.getProperty(MobileDeviceProperty.OS);
		LogEntry entry = null;
		for (String line : lines) {
			// Passing the previous result forward lets continuation lines without their own time
			// inherit it.
			entry = createEntry(os, line, entry);
			if (entry != null) {
				lineEntries.add(entry);
			}
		}
		LogEntries entries = new LogEntries(lineEntries);
		return entries;
	}

	private LogEntry createEntry(String os, String line, LogEntry lastEntry) {
		LogEntry entry = null;
		if (os != null) {
			// StringUtils.split breaks on whitespace and drops empty tokens, so "Dec  9 11:15:59"
			// still yields Dec, 9, 11:15:59.
			String[] tokens = StringUtils.split(line);
			if (os.equalsIgnoreCase(MobileDeviceOS.ANDROID.toString())) {
				entry = createAndroidEntry(line, tokens, lastEntry);
			} else if (os.equalsIgnoreCase(MobileDeviceOS.IOS.toString())) {
				entry = createIOSEntry(line, tokens, lastEntry);
			} else if (os.equalsIgnoreCase(MobileDeviceOS.BLACKBERRY
					.toString())) {
				entry = createBlackberryEntry(line, tokens, lastEntry);
			}
		}
		// This covers an unknown or null OS, or a parse failure with no earlier entry, so every
		// line yields an entry.
		if (entry == null) {
			long timestamp = System.currentTimeMillis(); 
			if (lastEntry != null) {
				timestamp = lastEntry.getTimestamp();				
			}
			entry = createLogEntry(timestamp, line);
		}
		return entry;
	}

	private LogEntry createAndroidEntry(String line, String[] tokens,
			LogEntry lastEntry) {
		// [ 12-09 11:21:34.302 24927:24927 V/TaskCloserActivity ]
		// TaskCloserActivity onReceive() -
		// com.sec.android.intent.action.HOME_RESUME
		LogEntry entry = null;
		// For "[ 12-09 11:21:34.302 ..." the tokens are "[", "12-09" and "11:21:34.302", and the
		// current year is prepended because the line has none.
		if (tokens.length > 2) { 
			try {
				String time = getCurrentYear() + " " + tokens[1] + " " + tokens[2];
				long timestamp = parseTime(time, "yyyy MM-dd HH:mm:ss.SSS");
				entry = createLogEntry(timestamp, line);
			} catch (ParseException ex) {
			}
		}
		
		// A malformed line inherits lastEntry's time; with no lastEntry it returns null and
		// createEntry falls back to the current time.
		if (entry == null && lastEntry != null) {
			entry = createLogEntry(lastEntry.getTimestamp(), line);
		}
		
		return entry;
	}

	private LogEntry createIOSEntry(String line, String[] tokens,
			LogEntry lastEntry) {
		//Dec 9 11:15:59 Administrators-iPhone PMConfigManager[932] <Warning>: About to receive focus!!!
		LogEntry entry = null;
		if (tokens.length > 2) { 
			try {
				// Tokens 0 to 2 are the month name, day and time, for example Dec, 9, 11:15:59.
				String time = getCurrentYear() + " " + tokens[0] + " " + tokens[1] + " " + tokens[2];
				long timestamp = parseTime(time, "yyyy MMM dd HH:mm:ss");
				entry = createLogEntry(timestamp, line);
			} catch (ParseException ex) {
			}
		}
		
		if (entry == null && lastEntry != null) {
			entry = createLogEntry(lastEntry.getTimestamp(), line);
		}
		
		return entry;
	}

	private LogEntry createBlackberryEntry(String line, String[] tokens,
			LogEntry lastEntry) {
		//guid:0x97C9F5F641D25E5F time: Tue Dec 09 07:02:00 2014  severity:0 type:2 app:System data:AMOS net_rim_bb_appworld_updater(290)

		LogEntry entry = null;
		// The size check needs five tokens after "time:", such as Tue Dec 09 07:02:00 2014, which
		// carries its own year; if several match, the last one wins.
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].equals("time:") && tokens.length >= i + 6) {
				try {
					String time = tokens[i + 1] + " " + tokens[i + 2] + " " + tokens[i + 3] + " " + tokens[i + 4] + " " + tokens[i + 5];
					long timestamp = parseTime(time, "EEE MMM dd HH:mm:ss yyyy");
					entry = createLogEntry(timestamp, line);
				} catch (ParseException ex) {
				}
			}
		}
		
		if (entry == null && lastEntry != null) {
			entry = createLogEntry(lastEntry.getTimestamp(), line);
		}
		
		return entry;
	}

	private LogEntry createLogEntry(long timestamp, String line) {
		// Each entry gets Level.ALL because no severity is taken from the line.
		return new LogEntry(Level.ALL, timestamp, line);
	}
	
	private long parseTime(String str, String format) throws ParseException {
		// A new formatter is built per call, using the default locale and time zone.
		DateFormat formatter = new SimpleDateFormat(format);
		Date date = formatter.parse(str);
		long timestamp = date.getTime();
		return timestamp;
	}

	private int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static void main(String[] args) {
		// A null device works here because createEntry never reads _device.
		MobileLogs logs = new MobileLogs(null);
		LogEntry entry = logs.createEntry("android", "[ 12-09 11:21:34.302 24927:24927 V/TaskCloserActivity ] TaskCloserActivity onReceive() - com.sec.android.intent.action.HOME_RESUME", null);
		System.out.println(entry);
		entry = logs.createEntry("ios", "Dec  9 11:15:59 Administrators-iPhone PMConfigManager[932] <Warning>: About to receive focus!!!", null);
		System.out.println(entry);
		entry = logs.createEntry("blackberry", "guid:0x97C9F5F641D25E5F time: Tue Dec 09 07:02:00 2014  severity:0 type:2 app:System data:AMOS net_rim_bb_appworld_updater(290)", null);
		System.out.println(entry);
	}
	

}
