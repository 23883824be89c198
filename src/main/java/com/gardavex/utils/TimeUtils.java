package com.gardavex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	// 当天显示 "HH:mm"，其他日期显示 "MM-dd HH:mm"
	public static String getSmsTime(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		boolean today = now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
		String pattern = today ? "HH:mm" : "MM-dd HH:mm";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
