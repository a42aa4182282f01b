/*
 * Static helpers for parsing and formatting dates, great-circle distance, freshness checks for
 * events and for the last download, screen width, and same-day tests. The parsing helpers log or
 * print a failure and return a fallback, null or "n.d.", instead of throwing, so callers must
 * check for it.
 */
package it.notesas.noteeeventi.utility;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import it.notesas.noteeeventi.item.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CoffeeTypesUtilities {

	/**
	 * Parses a timestamp with milliseconds and a trailing Z, then reformats it with the caller's
	 * pattern using Italian month and day names; a parse failure returns "n.d.". Because 'Z' is
	 * quoted, it is matched as a literal character, so the time is read in the device's default
	 * time zone.
	 */
	public static String formatUTCDate(String dateToFormat, String format) {
		SimpleDateFormat inputFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		String new_format = "n.d.";
		try {
			Date data = inputFormat.parse(dateToFormat);
			SimpleDateFormat outputFormat = new SimpleDateFormat(format,
					Locale.ITALY);
			new_format = outputFormat.format(data);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new_format;
	}

	/**
	 * Parses with the caller's pattern in the Italian locale; returns null when parsing fails.
	 */
	public static Date formatUTC(String dateToFormat, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ITALY);
		Date parsedDate = null;
		try {
			parsedDate = dateFormat.parse(dateToFormat);
		} catch (ParseException e) {
			Log.e("Error", "" + e);
		}
		return parsedDate;
	}

	/**
	 * Uses the device's default locale, unlike formatUTC, so month names follow the system
	 * language.
	 */
	public static String DateToString(Date data, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return (dateFormat.format(data));
	}

	public static Date dateFromString(String data, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		Date parsedDate = null;
		try {
			parsedDate = dateFormat.parse(data);

		} catch (ParseException e) {
			Log.e("Error", "" + e);
		}
		return parsedDate;
	}

	/**
	 * Reads the same layout that getCurrentTime writes, so the two round-trip when both use the
	 * same default locale.
	 */
	public static Date dateFromString(String dateToFormat) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd:MMMM:yyyy HH:mm:ss");
		Date parsedDate = null;
		try {
			parsedDate = dateFormat.parse(dateToFormat);
		} catch (ParseException e) {
			Log.e("Error", "" + e);
		}
		return parsedDate;
	}

	private void threadPool() {
	}

	public static String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(
				"dd:MMMM:yyyy HH:mm:ss");
		return sdf.format(c.getTime());
	}

	/**
	 * Spherical law of cosines on a 6371 km sphere: inputs are degrees and the result is
	 * kilometres. Null arguments throw on unboxing.
	 */
	public final static Double getDistance(Double latitudeA, Double longitudeA, Double latitudeB, Double longitudeB) {

		Double RAD = 0.017453293916206696; // PI/180
		int Rkm = 6371; // radius in km
		Double deltaLatitude;
		Double deltaLongitude;

		// Determination of dLon and dLat
		deltaLongitude = longitudeB - longitudeA;
		deltaLatitude = latitudeB - latitudeA;

		// then I must transform from degree to RAD

		deltaLongitude = RAD * deltaLongitude;
		deltaLatitude = RAD * deltaLatitude;

		// conversion to radians of the parameters latA, longA, latB, lngB
		Double lat1 = RAD * latitudeA;
		Double lng1 = RAD * longitudeA;
		Double lat2 = RAD * latitudeB;
		Double lng2 = RAD * longitudeB;

		// Spherical law of cosines to calculate distance in km between
		// two geographic points knowing lat and longitude
		Double distance = Rkm * Math.acos(Math.sin(lat1) * Math.sin(lat2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng1 - lng2));

		return distance;
	}

	/**
	 * Whole days come from integer division, which truncates toward zero: a start 2.9 days ahead
	 * gives 2 and returns true, one 3 days ahead gives 3 and returns false, and one up to a day in
	 * the past also truncates to 0 and counts.
	 */
	public static boolean isThreeDaysNear(Event e) {
		Date dateA = CoffeeTypesUtilities.dateFromString(e.startDate,
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		if (dateA == null) return false; // no start date, or one in another format

		Date todayDate = new Date();
		long diff = (dateA.getTime() - todayDate.getTime()) / (24 * 60 * 60 * 1000);
		if (diff < 3 && diff >= 0) {
			return true;
		}

		return false;
	}

	/**
	 * LAST_EVENT_DOWNLOAD lies in the past, so diff is zero or negative. A download 10 hours ago
	 * gives -0.4 days, which truncates to 0, so it is fresh and the method returns false; one 25
	 * hours ago gives -1, so it returns true. A null value also returns true.
	 */
	public static boolean tooOldEvents() {
		if (CoffeeTypesProperties.LAST_EVENT_DOWNLOAD == null)
			return true;

		Date dateA = CoffeeTypesProperties.LAST_EVENT_DOWNLOAD;

		Date todayDate = new Date();
		long diff = (dateA.getTime() - todayDate.getTime()) / (24 * 60 * 60 * 1000);
		if (diff < 1 && diff >= 0) {
			return false;
		}

		return true;
	}
	
	/**
	 * Returns the pixel width that Display.getSize reports for the default display.
	 */
	public static int getScreenWidth(Context c) {
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	/**
	 * Compares calendar days by formatting both dates as day-month-year text in the default locale
	 * and time zone.
	 */
	public static boolean isToday(Date date){
	    String dateToCheck = DateToString(date, "dd MMM yyyy");
	    String today = DateToString(new Date(), "dd MMM yyyy");
	    return today.equals(dateToCheck);
	}

	/**
	 * Adding 1 to DAY_OF_WEEK moves the calendar forward one day, rolling into the next month or
	 * year when needed.
	 */
	public static boolean isTomorrow(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_WEEK , 1);
		Date tomorrowDate =  calendar.getTime();

		String dateToCheck = DateToString(date, "dd MMM yyyy");
		String tomorrow = DateToString(tomorrowDate, "dd MMM yyyy");
		return tomorrow.equals(dateToCheck);
	}
}
