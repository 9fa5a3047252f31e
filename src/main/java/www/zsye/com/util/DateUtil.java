/*
 * Static helpers that format and compare date strings, measure gaps in days or from now, turn
 * durations into Chinese text, build a child's age as a coloured span, and derive push tags from a
 * baby record. Each method builds its own SimpleDateFormat, so no formatter is shared between
 * calls. The age methods chain the others: calculateAgeWithBeginDate calls compareDates and
 * getGapCount, and calculateAgeMonth runs format, getGapCount and getDouble in turn.
 */
package www.zsye.com.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import www.zsye.com.obj.BabyListObj;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	
	/**
	 * Returns an empty string for a negative epoch-millis time or an empty pattern; otherwise
	 * formats in the default time zone with Chinese locale symbols.
	 */
	public static String format(long time,String pattern){
		String result = "";
		if(time < 0 || TextUtils.isEmpty(pattern))return result;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern,Locale.CHINA);
		Date dt = new Date(time);
		result = sdf.format(dt);
		return result;
	}
	
	public static String returnCustom(String f,int year, int monthOfYear, int dayOfMonth,int hourOfDay, int minute,int second){
	        String r = "";
	        try{
	           SimpleDateFormat dateFormat = new SimpleDateFormat(f,Locale.CHINA);
	           // The deprecated Date constructor takes years since 1900 and a zero-based month, so
	           // monthOfYear 0 means January; any exception leaves r empty.
	           Date d = new Date(year - 1900, monthOfYear, dayOfMonth, hourOfDay, minute, second);
	           r = dateFormat.format(d);
	        }catch(Exception e){
	        }
	        return r;
	    }
	
	/**
	 * Parses time with the previous pattern and reformats it with pattern, e.g. "2015-03-08 10:00"
	 * with "yyyy-MM-dd HH:mm" to "yyyy-MM-dd" gives "2015-03-08"; a parse failure returns an empty
	 * string.
	 */
	public static String format(String time,String previous,String pattern){
		String result = "";
		if(TextUtils.isEmpty(time) || TextUtils.isEmpty(pattern))return result;
		SimpleDateFormat sdf1 = new SimpleDateFormat(previous,Locale.CHINA);
		SimpleDateFormat sdf2 = new SimpleDateFormat(pattern,Locale.CHINA);
		Date dt;
		try {
			dt = sdf1.parse(time);
			result = sdf2.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Milliseconds from now until the parsed time, negative once it has passed; a parse error also
	 * returns 0, the same value as "now". Locale.ENGLISH governs month and weekday names in the
	 * pattern.
	 */
	public static long getIntervalTime(String time,String pattern){
		long interval = 0;
		DateFormat df = new SimpleDateFormat(pattern,Locale.ENGLISH);
		try {
			Date date = df.parse(time);
			interval = date.getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			e.printStackTrace();
			interval = 0;
		}
		return interval;
	}
	
	//根据毫秒数换算时间，负数返回null
	  public static String calculateTimeBySec(long atime){
	  	    // Stays null for negative input; otherwise the value is split into days, hours,
	  	    // minutes and seconds, and any remainder under 1000 ms is dropped.
	  	    String time = null;
			if(atime < 0){
	  	    }else{
	  	        //1天为86400000毫秒	
	  	        int days=(int)(atime/(86400000));
	  	        //1小时为3600000毫秒
	            int hours =(int)( (atime-days*86400000L)/(3600000));
	            //1分钟为60000毫秒
	            int minutes =(int)(((atime-days*86400000L)-(hours*3600000))/(60000));
	            // Worked example: 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, giving
	            // "1天1小时1分1秒".
	            int sec = (int)(((atime-days*86400000L)-(hours*3600000)-minutes*60000)/(1000));
	            
	            // Only leading zero units are dropped; once a larger unit shows, every smaller one
	            // follows even when zero, so 3600000 gives "1小时0分0秒".
	            if(days < 1){
	                if(hours < 1){
	                    if(minutes < 1){
	                       time =  sec+"秒";
	                    }else{
	                       time =  minutes+"分"+sec+"秒";
	                    }
	                }else{
	                   time =  hours+"小时"+minutes+"分"+sec+"秒";
	                }
	            }else{
	               time =  days+"天"+hours+"小时"+minutes+"分"+sec+"秒";
	            }
	  	    }
			return time;
	  	}
	
	/**
	 * Returns 1 when date1 is later, -1 when earlier and 0 when equal; 0 is also returned for
	 * empty input or any parse failure.
	 */
	public static int compareDates(String date1,String pattern1,String date2,String pattern2){
		  int result = 0;
		  if(TextUtils.isEmpty(date1) || TextUtils.isEmpty(date2)
				  || TextUtils.isEmpty(pattern1) || TextUtils.isEmpty(pattern2))
			  return result;
		  try{
			  SimpleDateFormat sdf1 = new SimpleDateFormat(pattern1,Locale.CHINA);
			  SimpleDateFormat sdf2 = new SimpleDateFormat(pattern2,Locale.CHINA);
			  Date d1 = sdf1.parse(date1);  
	          Date d2 = sdf2.parse(date2);   
	          if (d1.after(d2)){
	        	  result = 1;
	          }else if(d1.before(d2)){
	        	  result = -1;
	          }
		  }catch(Exception e){
			  
		  }
          return result;
	  }
	
	//输入形式为 yyyy-MM-dd
  public static String getWeek(String pTime) {
        
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. If parsing fails the
        // calendar keeps the current time, so today's weekday is returned.
        String Week = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
          Calendar c = Calendar.getInstance(); 
          try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
		}  
        
      	if (c.get(Calendar.DAY_OF_WEEK) == 1) {
             Week += "星期日";
         }
         if (c.get(Calendar.DAY_OF_WEEK) == 2) {
             Week += "星期一";
         }
         if (c.get(Calendar.DAY_OF_WEEK) == 3) {
             Week += "星期二";
         }
         if (c.get(Calendar.DAY_OF_WEEK) == 4) {
             Week += "星期三";
         }
         if (c.get(Calendar.DAY_OF_WEEK) == 5) {
             Week += "星期四";
         }
         if (c.get(Calendar.DAY_OF_WEEK) == 6) {
             Week += "星期五";
         }
         if (c.get(Calendar.DAY_OF_WEEK) == 7) {
             Week += "星期六";
         }
       return Week;
      }
  
  /**
   * Whole days from beginTime to _endTime, both yyyy-MM-dd, negative when the end is earlier; e.g.
   * "2015-03-01" to "2015-03-08" gives 7.
   */
  public static long getGapCount(String beginTime, String _endTime) {
      long gap=0;
      String beginStr,endStr;
      beginStr=beginTime;
      endStr=_endTime;
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
      Date date1 = null;
      try {
          date1 = simpleDateFormat.parse(beginStr);
      } catch (ParseException e) {
          e.printStackTrace();
      }
      Date date2 = null;
      try {
          date2 = simpleDateFormat.parse(endStr);
      } catch (ParseException e) {
          e.printStackTrace();
      }
      GregorianCalendar cal1 = new GregorianCalendar();
      GregorianCalendar cal2 = new GregorianCalendar();
      cal1.setTime(date1);
      cal2.setTime(date2);
      // The divisor 1000*3600*24 is 86400000, which fits in an int; the long division truncates
      // toward zero.
      long dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis())
              / (1000 * 3600 * 24);
      gap = dayCount;
      return gap;
  }
			
	/**
	 * beginTime is a count of seconds as a decimal string, and Long.parseLong throws on
	 * non-numeric text. Only the largest non-zero unit is shown: "3700" gives "1小时前" and "59"
	 * gives "59秒前".
	 */
	public static String getTimeOfDay(String beginTime){
		String time = "";
		  long sec = Long.parseLong(beginTime);
		  if(sec < 0)return time;
	        int hour = (int)(sec / 3600);
	        int minute = (int)((sec - hour * 3600) / 60);
	        int second = (int)(sec - hour * 3600 - minute * 60);
	        if(hour > 0){
	            time = hour + "小时前";
	        }
	        else if(minute > 0){
	            time = minute + "分钟前";
	        }
	        else{
	        	time = second + "秒前";
	        }
	       return time;
	}
	/**
	 * month is zero-based (0 = January); February gets 29 days in Gregorian leap years, e.g. 2000
	 * and 2016 but not 1900.
	 */
	private static int getDaysOfMonth(long year , int month) {    
        int[] monDays = {31,28,31,30,31,30,31,31,30,31,30,31};    
        if( ((year%4==0) && (year%100!=0)) || (year%400==0) ) {    
               monDays[1]++;    
          }            
           return monDays[month];    
     }
	
	/**
	 * Formats a millisecond duration as clock text, dropping sub-second remainders: 65000 gives
	 * "01:05" and 3723000 gives "1:02:03". Hours are not wrapped at 24.
	 */
	public static String getTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        Formatter mFormatter;
        StringBuilder mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
            return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                    : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }
	
	/**
	 * Tags are added only when a flag equals "1": with isLogin "1", "D" plus the baby id for
	 * dynamic updates and "S" plus the id for private messages; with the remind flag, two birthday
	 * tags. LinkedHashSet keeps insertion order and drops duplicates.
	 */
	public static Set<String> getTags(BabyListObj BabyObj,String isLogin) {
	    Set<String> tags = new LinkedHashSet<String>();
	    if(BabyObj == null)return tags;
	    String birthday = BabyObj.getBabydate();
	    // The baby date needs at least three '-'-separated parts, e.g. "2014-05-20" becomes
	    // "2014_05_20"; fewer parts throw ArrayIndexOutOfBoundsException.
	    String[] spStr = birthday.split("-");
	    birthday = spStr[0] + "_" + spStr[1] + "_" + spStr[2];
		if (BabyObj != null) {
			if("1".equals(isLogin)){
				//获取动态更新信息的标签
		        if("1".equals(BabyObj.getDynamicflag())){
		        	tags.add("D" + BabyObj.getBabyid()); 
		        }
		        //获取私信信息的标签
		        if("1".equals(BabyObj.getMessageflag())){
		        	tags.add("S" + BabyObj.getBabyid()); 
		        }
			}
			if("1".equals(BabyObj.getRemindflag())){
				//获取生日标签
				tags.add(birthday + "_" + BabyObj.getBabysex()); 
				// Pairs the date with the baby's sex value and with the fixed "2"; when the sex is
				// "2" both strings match and the set keeps one.
				tags.add(birthday + "_" + "2"); 
			}
		}
		return tags;
	}
	
	/**
	 * Only the text before the first space of each date is used, and isMonth other than 1 colours
	 * the numbers white. A begin later than end yields "出生前N天"; otherwise years, months and days
	 * run up to the day after endDate. E.g. 2014-01-15 to 2015-03-08 counts to 03-09: 1 year, 2
	 * months, -6 days, then borrowing 31 gives "1岁1个月25天".
	 */
	public static SpannableStringBuilder calculateAgeWithBeginDate(String beginDate,String endDate,int isMonth){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if(!TextUtils.isEmpty(beginDate) && !TextUtils.isEmpty(endDate)){
			beginDate = beginDate.split(" ")[0];
			endDate = endDate.split(" ")[0];
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date birthdayDate = null , todayDate = null;
			try {
				birthdayDate = sdf.parse(beginDate);
				todayDate = sdf.parse(endDate);
			} catch (Exception e) {
				return builder;
			}
			int dimension = DateUtil.compareDates(beginDate, "yyyy-MM-dd", endDate, "yyyy-MM-dd");
			//开始日期晚于结束日期：显示出生前天数
			if(dimension == 1){
				// getGapCount(end, begin) is positive here because begin is later; the span covers
				// only the digits after the three-character prefix "出生前".
				String days = "" + DateUtil.getGapCount(endDate, beginDate);
				builder.append("出生前");
				builder.append(days + "");
				builder.append("天");
				if(isMonth != 1){
					builder.setSpan(new ForegroundColorSpan(Color.WHITE), 3, days.length() + 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}else{
				Date tomorrowDate = todayDate;
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(tomorrowDate);
				// Counting to the next day makes the end date inclusive, so equal dates give "1天".
				calendar.add( calendar.DATE, 1);
				tomorrowDate = calendar.getTime();
				// Date.getYear is years since 1900 and getMonth is zero-based, hence the +1900
				// passed to getDaysOfMonth.
				int birthdayOfYear = birthdayDate.getYear();
				int birthdayOfMonth = birthdayDate.getMonth();
				int birthdayOfDay = birthdayDate.getDate();
				int tomorrowOfYear = tomorrowDate.getYear();
				int tomorrowOfMonth = tomorrowDate.getMonth();
				int tomorrowOfDay = tomorrowDate.getDate();

				int ageOfYear = tomorrowOfYear - birthdayOfYear;
				int ageOfMonth = tomorrowOfMonth - birthdayOfMonth;
				int ageOfDay = tomorrowOfDay - birthdayOfDay;
				if (ageOfDay < 0) {   //天数不足，向月借位
					// The borrowed days are the length of the birth month in the birth year.
					int daysOfMonth = getDaysOfMonth(birthdayDate.getYear() + 1900 , birthdayDate.getMonth());
					ageOfDay += daysOfMonth;
					ageOfMonth--;
				}
				if (ageOfMonth < 0) {   //月数不足，向年借位
					ageOfMonth += 12;   
					ageOfYear--;
				}
				// offset is the index where the next number starts, so each span covers digits
				// only; it moves past the digits plus the unit length, 1 for 岁 and 天 and 2 for 个月.
				int offset = 0;
				//当天出生（以天算）
				if(ageOfYear <= 0 && ageOfMonth <= 0 && ageOfDay <= 0){
					builder.append("0");
					builder.append("天");
					if(isMonth != 1){
						builder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}else{
					if (ageOfYear > 0) {   //以年算
						builder.append((ageOfYear) + "");
						builder.append("岁");
						if(isMonth != 1){
							builder.setSpan(new ForegroundColorSpan(Color.WHITE), offset, ("" + ageOfYear).length() + offset, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							offset += ("" + ageOfYear).length() + 1;
						}
					}
					if (ageOfMonth > 0) {   //以月算
						builder.append(ageOfMonth + "");
						builder.append("个月");
						if(isMonth != 1){
							builder.setSpan(new ForegroundColorSpan(Color.WHITE), offset, ("" + ageOfMonth).length() + offset, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							offset += ("" + ageOfMonth).length() + 2;
						}
					}
					if (ageOfDay > 0) {   //以天算
						builder.append(ageOfDay + "");
						builder.append("天");
						if(isMonth != 1){
							builder.setSpan(new ForegroundColorSpan(Color.WHITE), offset, ("" + ageOfDay).length() + offset, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							offset += ("" + ageOfDay).length() + 1;
						}
					}
				}
			}
			return builder;
		}else{
			return builder;
		}
	}
	
	/**
	 * Formats sourceData with a DecimalFormat pattern and parses the text as an int through
	 * StrParseUtil; with "#" the default half-even rounding gives 2 for 2.5 and 4 for 3.5.
	 */
	public static int getDouble(double sourceData,String sf){
		DecimalFormat df  = new DecimalFormat(sf);
		String str = df.format(sourceData);
		return StrParseUtil.parseInt(str);
	}
	
	/**
	 * Both dates are first reformatted to yyyy-MM-dd, then months are the day gap divided by 30.42
	 * and rounded, e.g. 400 days is 13.15, so 13 months shows "1岁1个月".
	 */
	public static String calculateAgeMonth(String beginDate,String endDate,String beginFormat,String endFormat){
		long daysDiffer = DateUtil.getGapCount(DateUtil.format(beginDate, beginFormat, "yyyy-MM-dd"),
				DateUtil.format(endDate, endFormat, "yyyy-MM-dd"));
		int monthsDiffer = DateUtil.getDouble((1.0 * daysDiffer / 30.42) , "#");
		int years = monthsDiffer / 12;
		int months = monthsDiffer % 12;
		String age = "";
		if(monthsDiffer >= 0){
			if(years > 0){
				age = age + years + "岁";
                if(months > 0)age = age + months + "个月";
			}else if(months > 0){
				age = age + months + "个月";
			}else{
				age = age + 0 + "个月";
			}
		}else{
			age = age + "出生前";
			// Java division truncates toward zero, so -5 months gives years 0 and months -5, shown
			// as "出生前5个月"; from -11 on only "出生前" is shown.
			if(years == 0 && months >= -10)age = age + Math.abs(months) + "个月";
		}
		return age;
	}
	
}
