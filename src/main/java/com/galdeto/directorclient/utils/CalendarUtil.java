/*
 * Shifts dates held as yyyy-MM-dd strings by one day or one month, and gives today's date in the
 * same form, all in a fixed GMT+08:00 zone. The single shared instance reuses one Calendar field,
 * so each call overwrites the state left by the previous one.
 */
package com.galdeto.directorclient.utils;

import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日历逻辑的封装工具类
 *
 */
public class CalendarUtil {
	
	public static CalendarUtil model;
	private Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
	
	public static CalendarUtil getCalendarUtil() {
		if(model == null)
			model = new CalendarUtil();
		return model;
	}
	
	/*
	 * 前一天/前一月
	 */
	public String getPreviousDate(String inDate, int figure) {
		Log.i("DATE-in", inDate);
		String[] in = inDate.split("-");
		// Calendar months are zero-based, so an input month of 3 becomes index 2. Time-of-day
		// fields keep whatever the shared Calendar last held.
		time.set(Integer.parseInt(in[0]), Integer.parseInt(in[1])-1, Integer.parseInt(in[2]));
		// Only OUTPUT_DAY steps by day; any other value steps by month. Calendar clamps the day,
		// so day 31 moved one month into a 30-day month lands on day 30.
		time.add(figure==CodeList.OUTPUT_DAY? Calendar.DATE: Calendar.MONTH, -1);
		return outputDate(time);
	}
	
	/*
	 * 后一天/后一月
	 */
	public String getNextDate(String inDate, int figure) {
		Log.i("DATE-in", inDate);
		String[] in = inDate.split("-");
		time.set(Integer.parseInt(in[0]), Integer.parseInt(in[1])-1, Integer.parseInt(in[2]));
		time.add(figure==CodeList.OUTPUT_DAY? Calendar.DATE: Calendar.MONTH, +1);
		return outputDate(time);
	}
	
	/*
	 * 当天日期
	 */
	public String getCurrentDate() {
		time = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		return outputDate(time);
	}
	
	/*
	 * 标准日期格式：yyyy-mm-dd
	 */
	private String outputDate(Calendar time) {
		int year = time.get(Calendar.YEAR);
		int month = time.get(Calendar.MONTH) + 1;
		int day = time.get(Calendar.DATE);
		// Month and day are padded to two digits; the year is not padded.
		String date = year+"-"+(month>0&&month<10? "0"+month:month) + 
				"-"+(day>0&&day<10? "0"+day: day);
		Log.i("DATE-out", date);
		return date;
	}
}
