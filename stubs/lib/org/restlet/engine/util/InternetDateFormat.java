/*
 * Stand-in for Restlet's InternetDateFormat, which no registry here serves: an RFC 3339 date-time
 * such as "2011-06-01T14:30:00Z", made from its text or from epoch milliseconds.
 */
package org.restlet.engine.util;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class InternetDateFormat {
	private final Date _date;

	/** Parses RFC 3339 text; null text gives no date. */
	public InternetDateFormat(String text) {
		_date = text == null ? null : Date.from(OffsetDateTime.parse(text).toInstant());
	}

	public InternetDateFormat(long millis) {
		_date = new Date(millis);
	}

	public Date getDate() {
		return _date;
	}

	/** The RFC 3339 text of the date in UTC, or null when there is no date. */
	@Override
	public String toString() {
		return _date == null ? null : DateTimeFormatter.ISO_INSTANT.format(_date.toInstant());
	}
}
