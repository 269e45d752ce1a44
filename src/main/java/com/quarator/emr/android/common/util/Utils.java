/*
 * Static helpers for an Android app: file and stream I/O, date arithmetic and formatting, lenient
 * string-to-number parsing, URL rewriting and HTTP downloads, plus keyboard, task, audio, MD5 and
 * random-string utilities. No state is shared: every helper method is static and builds its own
 * Calendar, formatter or connection per call. The date helpers chain together. For example,
 * convertTime2String compares against GetToday, GetYesterday and GetCurrentYear, then formats with
 * ConvertDateToString. The Calendar boundaries use the device's default zone, while
 * ConvertDateToString always formats in GMT+08:00. downloadFile hands https URLs to
 * sslDownloadFile, and both stream through CopyStream. Most parsing helpers return null, 0 or ""
 * instead of throwing.
 */
package com.quarator.emr.android.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quarator.emr.android.common.rest.RestClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

@SuppressLint("SimpleDateFormat") public class Utils {

	/**
	 * Holds no state; every helper is static, so no instance is needed.
	 */
	public Utils() {

	}
	
	/** 保存文件 */
	public static void saveFile(File filename, byte[] data) throws IOException {
		// Overwrites any existing file at this path; the finally closes the stream even when write
		// or flush throws, and the IOException still reaches the caller.
		FileOutputStream fOut = new FileOutputStream(filename);
		try {
			fOut.write(data);
			fOut.flush();
		} finally {
			fOut.close();
		}
	}

	/** 读取文件 */
	public static byte[] readFile(File filename) throws IOException {
		FileInputStream fIn = new FileInputStream(filename);
		// The buffer is sized from available(), the byte count the stream reports as readable
		// without blocking, and a single read call fills it, so the result is exactly that length.
		byte[] buffer = new byte[fIn.available()];
		fIn.read(buffer);
		fIn.close();
		return buffer;
	}

	/**
	 * 文件拷贝
	 * 
	 * @param is
	 * @param os
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		// Moves data in 1024-byte chunks until read returns -1; e.g. 2500 bytes are written as
		// 1024, 1024 and 452. Neither stream is closed here, so the caller owns both.
		int count;
		byte[] bytes = new byte[1024];

		while (true) {
			count = is.read(bytes, 0, 1024);
			if (count == -1)
				break;
			os.write(bytes, 0, count);
		}
	}

	/**
	 * get current system date time
	 * 
	 * @return 当前系统时间 以格式yyyy-MM-dd HH:mm格式的字符串
	 */
	public static String GetSystemDateString() {
		String format = "yyyy-MM-dd HH:mm";
		return GetSystemDateString(format);
	}

	/**
	 * get current system date time
	 * 
	 * @return 当前系统时间
	 */
	public static Date GetSystemDate() {
		return new Date(System.currentTimeMillis()); // 获取当前时间
	}

	/**
	 * get current system date time
	 * 
	 * @return 当前系统时间
	 */
	public static long GetSystemTime() {
		Calendar c1 = Calendar.getInstance();
		return  c1.getTimeInMillis(); // 获取当前时间
	}
	/**
	 * 获取系统能够支持的时间
	 * 
	 * @return 当前时间往后1000年的时间
	 */
	public static long GetMaxDataTime() {
		Calendar c1 = Calendar.getInstance();
		// Shifts the current instant 1000 calendar years forward to serve as a far-future upper
		// bound in milliseconds.
		c1.add(Calendar.YEAR, 1000);
		return  c1.getTimeInMillis();
	}
	/**
	 * get current system date time
	 * 
	 * @param format
	 *            指定时间格式
	 * @return 当前系统时间 以指定格式的字符串
	 */
	public static String GetSystemDateString(String format) {
		return ConvertDateToString(new Date(System.currentTimeMillis()), format); // 获取当前时间,并格式化
	}
	
	/**
	 * 往指定时间增加N分钟
	 * @param time
	 * @param minute
	 * @return
	 */
	public static long AddMinute(long time,int minute)
	{
		Calendar c1 = Calendar.getInstance();
		// Calendar.add carries into larger fields, so adding 90 minutes to 23:00 gives 00:30 of
		// the next day; a negative minute moves backwards.
		c1.setTimeInMillis(time);
		// 设置为指定日期增加N分钟
		c1.add(Calendar.MINUTE, minute);   
		return c1.getTimeInMillis();
	}

	/**
	 * 获取当天时间
	 * 
	 * @return 当天零点时间
	 */
	public static long GetToday() {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		// clear() zeroes the hour, minute, second and millisecond fields before set() fills only
		// year, month and day, so the result is local midnight today in the default zone.
		c2.clear();
		c2.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),
				c1.get(Calendar.DATE));
		return c2.getTimeInMillis();
	}

	/**
	 * 获取昨天
	 * 
	 * @return 昨天零点时间
	 */
	public static long GetYesterday() {
		Calendar c1 = Calendar.getInstance();
		// Steps one calendar day back from today's midnight, giving midnight at the start of
		// yesterday rather than 24 hours before now.
		c1.setTimeInMillis(GetToday());
		c1.add(Calendar.DATE, -1);

		return c1.getTimeInMillis();
	}

	/**
	 * Midnight on January 1 of the current year in the default zone; convertTime2String uses it as
	 * the lower bound for its month-and-day label.
	 */
	public static long GetCurrentYear() {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c2.clear();
		c2.set(c1.get(Calendar.YEAR), Calendar.JANUARY, 1);
		return c2.getTimeInMillis();
	}

	/**
	 * 把日期转换成字符串
	 * 
	 * @param date
	 *            日期类型
	 * @return 以格式yyyy-MM-dd HH:mm格式的字符串
	 */
	public static String ConvertDateToString(Date date) {
		String format = "yyyy-MM-dd HH:mm";

		return ConvertDateToString(date, format);
	}

	/**
	 * 把日期转换成字符串
	 * 
	 * @param date
	 *            日期类型
	 * @param format
	 *            需要格式化的字符串
	 * @return 按指定格式格式化好的字符串
	 */
	public static String ConvertDateToString(Date date, String format) {
		// A new formatter is built per call because SimpleDateFormat holds mutable state. With the
		// fixed zone, a given instant yields the same text whatever the device's zone is.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		// 固定按东八区时间格式化
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return dateFormat.format(date);
	}

	/**
	 * 把字符串转换成日期类型
	 * 
	 * @param datetime
	 *            日期字符串 格式为yyyy-MM-dd HH:mm
	 * @return Date 日期类型
	 */
	public static Date ConvertDatetime(String datetime) {
		String format = "yyyy-MM-dd HH:mm"; // 设定YYYY-MM-DD HH24:MI格式
		return ConvertDatetime(datetime, format);
	}

	/**
	 * 把字符串转换成日期类型
	 * 
	 * @param datetime
	 *            日期字符串 yyyy-MM-dd HH:mm
	 * @ param format 日期格式
	 * @return Date 日期类型
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date ConvertDatetime(String datetime, String format) {
		Date date = null;
		try {
			// Parses in the device's default zone, unlike the GMT+08:00 formatting above. A null
			// string, a null pattern or a mismatch all end in the catch and yield null.
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			date = dateFormat.parse(datetime);
		} catch (Exception pe) {
		} // Ignore bad input
		return date;
	}

	/**
	 * 把字符串转换成毫秒时间
	 * 
	 * @param datetime
	 *            日期字符串 yyyy-MM-dd HH:mm
	 * @ param format 日期格式
	 * @return long 毫秒时间，失败返回0
	 */
	public static long ConvertDatetimeLong(String datetime, String format) {
		Calendar c1 = Calendar.getInstance();
		// ConvertDatetime returns null on bad input.
		Date date = ConvertDatetime(datetime, format);
		if (date == null)
			return 0;
		// Round-trips through Calendar, so the result equals date.getTime().
		c1.setTime(date);
		return c1.getTimeInMillis();
	}

	/**
	 * Wraps the millisecond value in a Date so it formats through the same GMT+08:00 path.
	 */
	public static String ConvertDateToString(long datetime, String format) {
		Date d = new Date();
		d.setTime(datetime);
		return ConvertDateToString(d, format);
	}

	/**
	 * 获取上周这个日期
	 * 
	 * @param datetime
	 * @return 上一周时间
	 */
	public static long GetLastWeekDate(long datetime) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(datetime);
		// Moves seven calendar days back, so across a daylight-saving change the gap can differ
		// from 168 hours.
		c1.add(Calendar.DATE, -7);
		return c1.getTimeInMillis();
	}

	/**
	 * 获取上月这个日期
	 * 
	 * @param datetime
	 * @return
	 */
	public static long GetLastMonthDate(long datetime) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(datetime);
		// Month subtraction clamps the day, so the 31st moved back into a 30-day month lands on
		// the 30th.
		c1.add(Calendar.MONTH, -1);
		return c1.getTimeInMillis();
	}

	public static long getDateDiff(long time1, long time2) {
		Date date1 = new Date();
		Date date2 = new Date();
		date1.setTime(time1);
		date2.setTime(time2);

		// Whole days from time2 to time1, truncated toward zero: 36 hours gives 1, and minus 36
		// hours gives -1.
		return (date1.getTime() - date2.getTime()) / 1000 / 60 / 60 / 24;
	}

	/**
	 * 把字符串转换成时间戳
	 * 
	 * @param datetime
	 *            时间戳字符串
	 * @return java.sql.Timestamp 时间戳对象
	 */
	public static java.sql.Timestamp ConvertTimestamp(String datetime) {
		// The current-time default is always replaced, by the parsed value or by null when valueOf
		// rejects text not in yyyy-[m]m-[d]d hh:mm:ss[.f...] form.
		java.sql.Timestamp ts = new java.sql.Timestamp(
				System.currentTimeMillis()); // 获取系统当前时间

		try {
			ts = java.sql.Timestamp.valueOf(datetime);
		} catch (Exception e) {
			e.printStackTrace();
			ts = null;
		}

		return ts;
	}

	/**
	 * 把时间戳转换成日期类型
	 * 
	 * @param tp 时间戳
	 * @return Date 日期类型
	 */
	public static Date ConvertTimestampToDate(Timestamp tp) {
		// Timestamp extends Date, so the same object is returned unchanged, nanoseconds included.
		return tp;
	}

	public static String ConvertTimestampToString(Timestamp tp, String format) {
		// Formats in the device's default zone, not GMT+08:00; a null tp makes format fail, which
		// is caught and turned into "".
		DateFormat sdf = new SimpleDateFormat(format);
		String tsStr = "";
		try {
			tsStr = sdf.format(tp);
			System.out.println(tsStr);
		} catch (Exception e) {
			e.printStackTrace();
			tsStr = "";
		}
		return tsStr;
	}

	/**
	 * 把时间戳转换成字符串
	 * 
	 * @parma tp 时间戳
	 * @return String日期型字符串 yyyy-MM-dd HH:mm
	 */
	public static String ConvertTimestampToString(Timestamp tp) {
		String format = "yyyy-MM-dd HH:mm"; // 设定YYYY-MM-DD HH24:MI格式
		return ConvertTimestampToString(tp, format);
	}

	/**
	 * Buffers the whole stream in memory and decodes it with the platform default charset. On
	 * IOException the bytes read so far are dropped and "" is returned. The stream is left open.
	 */
	public static String ConvertStream2String(InputStream inputStream) {
		String jsonStr = "";
		// ByteArrayOutputStream相当于内存输出流
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len;
		try {
			// 将输入流转移到内存输出流中
			while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
			// 将内存流转换为字符串
			jsonStr = new String(out.toByteArray());

		} catch (IOException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}

	/**
	 * 根据生日获取年龄
	 * 
	 * @param birthday
	 *            生日 格式为“1991-01-01”
	 * @return 返回年龄字符串
	 */
	public static String getAge(String birthday) {
		String result = "";

		// Null or empty input short-circuits to "".
		if (birthday == null || birthday.equals(""))
			return result;

		Date birth = null;
		Date now = null;

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			birth = dateFormat.parse(birthday);
			now = Utils.GetSystemDate();
		} catch (Exception pe) {
			return result;
		} // Ignore bad input

		// Days are the elapsed milliseconds divided by 86,400,000, plus one, and years assume
		// 365-day years. Example: a birth 400 days ago gives days 401 and years 1.
		int days = (int) Math.abs((now.getTime() - birth.getTime())
				/ (24 * 60 * 60 * 1000)) + 1;
		int years = days / 365;

		// A future birth gives "". Two or more years gives "N岁". Otherwise the day count, less
		// days/365, is shown, so 401 days becomes "400天".
		if (birth.after(now)) {
			result = "";
		} else {
			if (years > 1) {
				result = Integer.toString(years) + "岁";
			} else {
				days = days - (days / 365);
				result = Integer.toString(days) + "天";
			}
		}

		return result;
	}

	public static int birthday2age(String birthday) {
		int result = 0;

		if (birthday == null || birthday.equals(""))
			return result;

		Date birth = null;
		Date now = null;

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			birth = dateFormat.parse(birthday);
			now = Utils.GetSystemDate();
		} catch (Exception pe) {
			return result;
		} // Ignore bad input

		// Returns -1 for a future birth, 0 for null, empty or unparsable input, and otherwise
		// whole 365-day years of the same +1 day count; 730 days old gives 731/365 = 2.
		if (birth.after(now)) {
			result = -1;
		} else {
			int days = (int) Math.abs((now.getTime() - birth.getTime())
					/ (24 * 60 * 60 * 1000)) + 1;
			result = days / 365;
		}
		return result;
	}

	/**
	 * 解析字符串成整性
	 * 
	 * @param value
	 *            待解析的值
	 * @return 解析后的值，失败返回0
	 */
	public static int str2int(String value) {
		int tempValue;
		try {
			// trim() lets " 42 " parse. A null value makes trim throw, and that lands in the same
			// catch as NumberFormatException, so null, "" and "4.2" all return 0.
			tempValue = Integer.parseInt(value.trim());
		} catch (Exception e) {
			tempValue = 0;
		}
		return tempValue;

	}

	/**
	 * 解析字符串成长整性
	 * 
	 * @param value
	 *            待解析的值
	 * @return 解析后的值，失败返回0
	 */
	public static long str2long(String value) {
		long tempValue;
		try {
			// Same fallback rules as str2int, with the full long range.
			tempValue = Long.parseLong(value.trim());
		} catch (Exception e) {
			tempValue = 0;
		}
		return tempValue;

	}

	/**
	 * 解析字符串成浮点数
	 * 
	 * @param value
	 *            待解析的值
	 * @return 解析后的值，失败返回0
	 */
	public static float str2float(String value) {
		float tempValue;
		try {
			// Same fallback rules; "1e3" parses to 1000.0 and "NaN" to NaN.
			tempValue = Float.parseFloat(value.trim());
		} catch (Exception e) {
			tempValue = 0;
		}
		return tempValue;

	}

	/**
	 * 把浮点数转换成字符串
	 * 
	 * @param value
	 *            待转换的值
	 * @return String
	 */
	public static String float2str(float value) {
		String tempValue;
		try {
			// NaN and the infinities format as "NaN", "Infinity" and "-Infinity".
			tempValue = Float.toString(value);
		} catch (Exception e) {
			tempValue = "";
		}
		return tempValue;

	}

	/**
	 * 把长整数转换成字符串
	 * 
	 * @param value
	 *            待转换的值
	 * @return String
	 */
	public static String long2str(long value) {
		String tempValue;
		try {
			tempValue = Long.toString(value);
		} catch (Exception e) {
			tempValue = "";
		}
		return tempValue;

	}

	/**
	 * 把整数转换成字符串
	 * 
	 * @param value
	 *            待转换的值
	 * @return String
	 */
	public static String int2str(int value) {
		String tempValue;
		try {
			tempValue = Integer.toString(value);
		} catch (Exception e) {
			tempValue = "";
		}
		return tempValue;

	}

	/**
	 * 把obejct转换成string对象
	 * 
	 * @param object
	 * @return string
	 */
	public static String Convert2String(String object) {
		// Null becomes ""; any other string comes back as the same string.
		if (object == null)
			return "";
		else
			return object.toString();
	}

	/** 生成时间字符串格式 */
	public static String convertTime2String(Long time) {
		// Tests three local-midnight boundaries in order, newest first: after today shows only the
		// time, after yesterday prefixes 昨天, after January 1 shows month and day, and anything
		// older shows the full year. A null Long throws on unboxing.
		if (time > GetToday()) {
			return ConvertDateToString(time, "HH:mm");

		} else if (time > GetYesterday()) {
			return ConvertDateToString(time, "昨天 HH:mm");

		} else if (time > GetCurrentYear()) {
			return ConvertDateToString(time, "MM月dd日 HH:mm");
		} else {
			return ConvertDateToString(time, "yyyy年MM月dd日 HH:mm");
		}

	}

	/**
	 * 计算两个时间差
	 * 
	 * @param startDay
	 *            格式为yyyy-MM-dd
	 * @param endDay
	 *            格式为yyyy-MM-dd，为null时取当前日期
	 * @param stype
	 *            0表示按天算，1表示按月算，2表示按年算
	 * @return int 得出相差的值
	 * @ exception 无
	 */
	public static int compareDate(String startDay, String endDay, int stype) {
		// units is indexed by stype in the final print, so a stype outside 0..2 throws
		// ArrayIndexOutOfBoundsException after counting.
		String[] units = new String[] { "天", "月", "年" };
		int n = 0;
		String formatStyle = "";
		// Only stype 1 parses at month precision; stypes 0 and 2 both parse full dates and count
		// days.
		if (stype == 1)
			formatStyle = "yyyy-MM";
		else
			formatStyle = "yyyy-MM-dd";
		if (endDay == null) {
			endDay = getCurrentDate("yyyy-MM-dd");
		}

		DateFormat df = new SimpleDateFormat(formatStyle);
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			// If a parse fails, that Calendar keeps the current instant and counting goes on with
			// it.
			c1.setTime(df.parse(startDay));
			c2.setTime(df.parse(endDay));
		} catch (Exception e3) {
			System.out.println("wrong occured");
		}
		// Counts one-month or one-day steps until c1 passes c2. The same start and end day gives
		// n=1, then 0 after the decrement; an end three days later gives 3; a start after the end
		// gives -1 for stypes 0 and 1.
		while (!c1.after(c2)) {
			n++;
			if (stype == 1)
				c1.add(Calendar.MONTH, 1);
			else
				c1.add(Calendar.DATE, 1);
		}

		// 不计开始那一天（月）
		n = n - 1;

		// Years are whole 365-day blocks of the day count, so 730 days gives 2.
		if (stype == 2)
			n = n / 365;
		System.out.println(startDay + " -- " + endDay + " 相差多少" + units[stype]
				+ ":" + n);

		return n;

	}

	/**
	 * 获取当前系统日期
	 * 
	 * @param format
	 *            日期格式
	 * @return String 日期
	 */
	public static String getCurrentDate(String format) {
		String date = "";
		Calendar day = Calendar.getInstance();
		// Adding zero days leaves the Calendar at now; the text is formatted in the default zone.
		day.add(Calendar.DATE, 0);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		date = sdf.format(day.getTime());
		return date;
	}

	/**
	 * 根据api尾部地址更改传入文件的域名
	 * 
	 * @param url
	 *            传入的文件地址
	 * @return 更改后的地址
	 */
	public static String formatUrl(String url) {
		if (url == null || url.length() == 0)
			return url;

		// 配置文件的域名
		String restApi = RestClient.getApiUrl().toLowerCase(Locale.US);
		String scheme = restApi.startsWith("https://") ? "https://" : "http://";
		if (restApi.startsWith(scheme)) {
			restApi = restApi.replace(scheme, "");
		}
		// index marks where the API host ends; with no slash in the API URL, the input is returned
		// unchanged.
		int index = restApi.indexOf("/");

		// 传入的文件地址
		String result = url;
		if (result.startsWith("http://")) {
			result = result.replace("http://", "");
		} else if (result.startsWith("https://")) {
			result = result.replace("https://", "");
		}
		int index2 = result.indexOf("/");

		if (index != -1) {
			// 拼装后的文件路径，沿用api的协议
			url = scheme + restApi.substring(0, index)
					+ result.substring(index2, result.length());
		}

		return url;
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 *            需要下载的文件路径
	 * @param fileName
	 *            保存到本地的路径
	 * @return true 下载成功 false 下载失败
	 */
	public static boolean downloadFile(String url, String fileName) {
		boolean success = true;
		// Any URL containing "https" anywhere goes to sslDownloadFile. A null url throws here,
		// before the try.
		if (url.indexOf("https") > -1) {
			success = sslDownloadFile(url, fileName);
		} else
			try {

				File f = new File(fileName);
				URL fileUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) fileUrl
						.openConnection();
				// Connect and read each time out after 30 seconds, and redirects are followed.
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				try {
					// The file is created only after getInputStream succeeds, so an HTTP error
					// that makes it throw leaves no new file. A failure during the copy leaves a
					// partial file and returns false.
					OutputStream os = new FileOutputStream(f);
					try {
						CopyStream(is, os);
					} finally {
						os.close();
					}
				} finally {
					is.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}

		return success;
	}

	/**
	 * 下载HTTPS安全文件
	 * 
	 * @param url
	 *            需要下载的文件路径
	 * @param fileName
	 *            保存到本地的路径
	 * @return true 下载成功 false 下载失败
	 */
	@SuppressLint("TrulyRandom")
	public static boolean sslDownloadFile(String url, String fileName) {
		boolean success = true;
		try {
			File f = new File(fileName);
			// Same steps as downloadFile's plain branch; for an https URL, openConnection returns
			// an HTTPS connection with the platform's default TLS settings, used through its
			// HttpURLConnection supertype.
			URL fileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			try {
				OutputStream os = new FileOutputStream(f);
				try {
					CopyStream(is, os);
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * 收起软件盘
	 */
	public static void hideBoard(Activity mcontext) {
		// peekDecorView returns null before the window has a decor view; then there is no window
		// token and nothing is hidden.
		View view = mcontext.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) mcontext.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

    /**
    * 判断指定的Activity是否在最前台
    * @param mContext
    * @param className 要判断的类名包括包名, 即 xxx.xxx.xxx.xxx
    * @return
    */
	public static Boolean isTopActivity(Context mContext,String className) {
		// Compares the fully qualified class name of the top task's activity with className.
		return getTopActivity(mContext).equals(className);
	}
	
    /** 获取正在运行的Activity */
	public static String getTopActivity(Context mContext) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		// Requests at most one task, the one in front; recent Android versions only report the
		// caller's own tasks. An empty list makes get(0) throw.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		return runningTaskInfos != null ? (runningTaskInfos.get(0).topActivity).getClassName() : "";
	}

	
	/** 获取唯一识别码 */
	public static String getUUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	/**
	 * 获取MP3文件的播放时长
	 * @param fileName
	 * @return 时长（秒）
	 */
	public static int getMp3Duration(String fileName){
		int i;
        MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(fileName);
			mMediaPlayer.prepare();

			// Duration is in milliseconds and truncated to whole seconds, so 61,999 ms gives 61;
			// any failure gives 0, and the player is released on both paths.
			i = mMediaPlayer.getDuration()/1000;
		} catch (Exception e) {
			e.printStackTrace();
			i = 0;
		}
		mMediaPlayer.release();

	    return i;
	}
	
	/**
	 * MD5加密
	 * @param s 加密字符串
	 * @return 加密结果
	 */
	public static final String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// under different defaults.
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			// Each digest byte becomes two hex digits, high nibble first via an unsigned shift and
			// mask; byte 0xAB gives "AB". The 16 MD5 bytes yield 32 characters, which are then
			// lower-cased. null is returned only if digest creation throws.
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str).toLowerCase(Locale.getDefault());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** 计算一周 */
	public static String[] getWeekDays(long time) {
		String[] result = new String[7];

		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time);

		// Seven MM-dd labels ending at time: index 6 is the given day, and each earlier index is
		// one day further back, so result[0] is six days earlier.
		result[6] = ConvertDateToString(c1.getTimeInMillis(), "MM-dd");

		for (int i = 5; i >= 0; i--) {
			c1.add(Calendar.DATE, -1);
			result[i] = ConvertDateToString(c1.getTimeInMillis(), "MM-dd");
		}

		return result;
	}

	/** 计算一月 */
	public static String[] getMonthDays(long time) {
		String[] result = new String[7];

		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time);

		// Also seven labels, but five days apart, so result[0] is 30 days before result[6].
		result[6] = ConvertDateToString(c1.getTimeInMillis(), "MM-dd");

		for (int i = 5; i >= 0; i--) {
			c1.add(Calendar.DATE, -5);
			result[i] = ConvertDateToString(c1.getTimeInMillis(), "MM-dd");
		}

		return result;
	}
	
	/**
	 * 获取随机字符串
	 * @param length 所需字符个数
	 * @return 由小写字母和数字组成的随机字符串
	 */
	public static String getRandomString(int length) {  
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();  
        StringBuffer sb = new StringBuffer();  
  
        // Each character is drawn uniformly from the 36 lowercase letters and digits; a length of
        // 0 or less returns an empty string.
        for (int i = 0; i < length; i++) {  
            int number = random.nextInt(base.length());  
            sb.append(base.charAt(number));  
        }  
        return sb.toString();   
    }  
}
