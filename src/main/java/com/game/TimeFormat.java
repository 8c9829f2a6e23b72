/*
 * Formats absolute and relative times for display while keeping a correction between the device
 * clock and the server clock. The calendars use GMT, and the zone shift is added by hand through
 * the stored offset. setServerTime() and setOffset() are called from the login handling. All
 * formatting shares one Date/Calendar pair guarded by a lock on that Date.
 */
package com.game;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import unnamed.TextUtil;

/**
* Time- and date-formatting.
*
*/
public final class TimeFormat {

  private static final String[] DAY_NAMES = new String[]{"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

  /**
   * Zone offset in milliseconds that is added to instants before they are formatted, because both
   * calendars stay in GMT.
   */
  private static long offset;

  /**
   * Device clock minus server clock in milliseconds; getCurrentTime() subtracts it to give
   * server-aligned time.
   */
  private static long clockDiff;

  private static long elapsed;

  /**
   * Holds "today" for describeRelative, refreshed at most every 10 seconds instead of on every
   * call.
   */
  private static Calendar cachedCalendar;

  private static Date cachedDate;

  private static Calendar calendar;

  private static Date date;

  private TimeFormat() {
  }

  static {
    TimeFormat.cachedCalendar = Calendar.getInstance();
    TimeFormat.cachedCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    TimeFormat.cachedDate = new Date();
    TimeFormat.calendar = Calendar.getInstance();
    TimeFormat.calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    TimeFormat.date = new Date();
  }

  public static final void setServerTime(long serverTime) {
    // For example, a device clock 5,000 ms ahead of the server gives clockDiff 5000, and
    // getCurrentTime() then subtracts those 5,000 ms.
    TimeFormat.clockDiff = System.currentTimeMillis() - serverTime;
}


  public static final long getClockDiff() {
    return TimeFormat.clockDiff;
}


    public static final void setOffset(final long timezoneOffset) {
    TimeFormat.offset = timezoneOffset;
  }

  static final void resetElapsed() {
    TimeFormat.elapsed = 0L;
  }

  public static final long getCurrentTime() {
    return System.currentTimeMillis() - TimeFormat.clockDiff;
  }

  public static final long identity(long l) {
    return l;
  }

  public static final String formatDate(final long time) {
    // The time passed in is formatted as given, with no zone offset added, unlike formatNow and
    // formatClock.
    return formatDateTime(true, true, time);
  }

  public static final String formatNow() {
    final long time = TimeFormat.getCurrentTime() + TimeFormat.offset;
    return formatDateTime(false, true, time);
  }

  public static final String formatClock() {
    final long time = TimeFormat.getCurrentTime() + TimeFormat.offset;
    return formatDateTime(false, false, time);
  }

  /**
   * With withDate set, the result is year-MM-DD when iso is true or MM/DD/year when false;
   * otherwise it is a 12-hour clock. For example, 9:05 in the morning gives "09:05am", and HOUR 0
   * becomes 12, so 12:07 after noon gives "12:07pm".
   */
  private static final String formatDateTime(final boolean iso, final boolean withDate, final long time) {
    int day=0;
    int month=0;
    int year=0;
    int hours=0;
    int ampm=0;
    int minutes=0;
    // The lock keeps another thread from resetting the shared Date between setTime and the
    // calendar reads.
    synchronized (TimeFormat.date) {
           TimeFormat.date.setTime(time);
           TimeFormat.calendar.setTime(TimeFormat.date);
           day = TimeFormat.calendar.get(Calendar.DAY_OF_MONTH);
           month = TimeFormat.calendar.get(Calendar.MONTH) + 1;
           year = TimeFormat.calendar.get(Calendar.YEAR);
           hours = ((TimeFormat.calendar.get(Calendar.HOUR) != 0) ? TimeFormat.calendar.get(Calendar.HOUR) : 12);
           ampm = TimeFormat.calendar.get(Calendar.AM_PM);
           minutes = TimeFormat.calendar.get(Calendar.MINUTE);
    }
    String result=null;
    if (withDate) {
           if (iso) {
                  result = new StringBuffer().append(year).append("-").append((month < 10) ? "0" : "").append(month).append("-").append((day < 10) ? "0" : "").append(day).toString();
           }
           else {
                  result = new StringBuffer().append((month < 10) ? "0" : "").append(month).append("/").append((day < 10) ? "0" : "").append(day).append("/").append(year).toString();
           }
    }
    else {
           result = new StringBuffer().append((hours < 10) ? "0" : "").append(hours).append(":").append((minutes < 10) ? "0" : "").append(minutes).append((ampm == Calendar.AM) ? "am" : "pm").toString();
    }
    return result;
  }

  public static final String formatAgo(final long time) {
    return describeRelative(time, true);
  }

  /**
   * Past times are described as minutes, hours and minutes, a weekday or a date followed by "at"
   * and the clock time. Future times come out as plain minute, hour or day counts, and the ago
   * flag only changes the past-minute wording.
   */
  public static final String describeRelative(final long time, final boolean ago) {
    final StringBuffer buffer = new StringBuffer();
    final long now = TimeFormat.getCurrentTime();
    final long timeDistance = time - now;
    // Both divisions truncate toward zero, so 90 seconds in the past gives minutes -1 and days 0.
    final long days = timeDistance / 86400000L;
    final long minutes = timeDistance / 60000L;
    int dayNum=0;
    int todayDayNum=0;
    synchronized (TimeFormat.date) {
           TimeFormat.date.setTime(time + TimeFormat.offset);
           TimeFormat.calendar.setTime(TimeFormat.date);
           // refresh the cached "today" at most every 10 seconds
           if (Math.abs(now + TimeFormat.offset - TimeFormat.cachedDate.getTime()) > 10000L) {
                  TimeFormat.cachedDate.setTime(now + TimeFormat.offset);
                  TimeFormat.cachedCalendar.setTime(TimeFormat.cachedDate);
           }
           dayNum = TimeFormat.calendar.get(Calendar.DAY_OF_WEEK);
           todayDayNum = TimeFormat.cachedCalendar.get(Calendar.DAY_OF_WEEK);
    }
    if (timeDistance < 0L) {
           if (-minutes < 120L) {
                  if (-minutes < 1L) {
                         buffer.append("right now");
                  }
                  else if (-minutes < 60L) {
                         if (ago) {
                                buffer.append(TextUtil.format("%s min ago", String.valueOf(-minutes)));
                         }
                         else {
                                buffer.append(TextUtil.format("%s min", String.valueOf(-minutes)));
                         }
                  }
                  else if (ago) {
                         // The inner format fills the first placeholder with the hours and the
                         // outer one fills the second with the minutes; 95 minutes ago becomes "1
                         // h and 35 min ago".
                         buffer.append(TextUtil.format(TextUtil.format("%s h and %s min ago", String.valueOf(-minutes / 60L)), String.valueOf(-minutes % 60L)));
                  }
                  else {
                         buffer.append(TextUtil.format(TextUtil.format("%s h and %s min", String.valueOf(-minutes / 60L)), String.valueOf(-minutes % 60L)));
                  }
           }
           else {
                  if (-days < 7L) {
                         // A matching weekday counts as today only when less than a full day has
                         // passed, because exactly a week ago shares the weekday but falls outside
                         // the -days < 7 branch only when it is 7 or more days back.
                         if (dayNum == todayDayNum && -days < 1L) {
                                buffer.append("today ");
                         }
                         else if (dayNum == (todayDayNum + 5) % 7 + 1) {
                                buffer.append("yesterday ");
                         }
                         else {
                                buffer.append(new StringBuffer().append("last ").append(TimeFormat.DAY_NAMES[dayNum - 1]).append(" ").toString());
                         }
                  }
                  else {
                         // Past a week the weekday would be ambiguous, so the month/day/year date
                         // is used instead.
                         final String dateText = formatDateTime(false, true, time + TimeFormat.offset);
                         buffer.append(new StringBuffer().append(dateText).append(" ").toString());
                  }
                  final String timestamp = formatDateTime(false, false, time + TimeFormat.offset);
                  buffer.append(new StringBuffer().append("at ").append(timestamp).append("").toString());
           }
    }
    else if (minutes < 60L) {
           buffer.append(TextUtil.format("%s min", String.valueOf(minutes)));
    }
    else if (days < 1L) {
           buffer.append(TextUtil.format("%s hours", String.valueOf(minutes / 60L)));
    }
    else {
           buffer.append(TextUtil.format("%s days", String.valueOf(days)));
    }
    return buffer.toString();
  }

}
