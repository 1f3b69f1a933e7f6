/*
 * Formats, compares and shifts times held as java.util.Date values and millisecond counts, with
 * the unit constants Second to Day (1,000 to 86,400,000 ms) as the common scale. The two display
 * methods split a duration into units and label each with a word from the four text getters, which
 * call Dictionary. getDiffBetweenDates cuts both dates to the chosen unit in the local time zone
 * and counts units inclusively, and moveWithoutEndDate builds on it. moveDate relies on the
 * exclusive calendar-day count in getDiffBetweenDays; the rest build current-time values with some
 * fields zeroed or compare calendar dates.
 */
package ZallaTia.Common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateCalculator {
	
	/**
	 * Unit in which getDiffBetweenDates counts, and the field level to which it cuts both dates
	 * before counting.
	 */
	public static enum DiffType {
		Days, Hours, Minutes, Seconds
	}
	
	public final static int Second = 1 * 1000;
	
	public final static int Minute = Second * 60;
	
	public final static int Hour = Minute *  60;
	
	/**
	 * Day is 86,400,000, which still fits in an int; all four are plain millisecond lengths with
	 * no time-zone or clock-change handling.
	 */
	public final static int Day = Hour * 24;
	
	/**
	 * Metoda lokalizuje zwracany komunikat
	 * 
	 * @param miliseconds
	 * @param lastSecundArgument
	 */
	public final static String milisecondsToDisplayHour(long miliseconds, boolean lastSecundArgument){		
		// Units are taken greedily from days down, e.g. 90,061,000 ms with lastSecundArgument true
		// gives 1 day, 1 hour, 1 minute and 1 second. Each unit adds a space on both sides, so
		// neighbouring parts end up two spaces apart and only the ends are trimmed.
		StringBuilder ret = new StringBuilder();
		long timeDiff = miliseconds;
		
		// Zero needs its own branch because the loop below never runs for it; negative input
		// matches neither and yields an empty string.
		if(timeDiff == 0){
			ret.append(timeDiff);
			ret.append(' ');
			if(lastSecundArgument)
				ret.append(getSecondsText());
			else
				ret.append(getMinutesText());
		}
		
		while(timeDiff > 0){
			long value = 0;
			boolean exit = false;
			if(timeDiff >= Day){
				value = timeDiff / (Day);
				ret.append(' ');
				ret.append(value);
				ret.append(' ');
				ret.append(getDaysText());
				ret.append(' ');	
				timeDiff -= value * Day;
			}else if(timeDiff >= Hour){
				value = (int)(timeDiff / (Hour));
				ret.append(' ');
				ret.append(value);
				ret.append(' ');
				ret.append(getHoursText());
				ret.append(' ');	
				timeDiff -= value * Hour;
			}else if(timeDiff >= Minute){
				value = (int)(timeDiff / (Minute));
				ret.append(' ');
				ret.append(value);
				ret.append(' ');
				ret.append(getMinutesText());
				ret.append(' ');	
				timeDiff -= value * Minute;
			}else{
				// Below one minute, lastSecundArgument writes the whole seconds, even 0 for a
				// sub-second rest (60,500 ms ends in 0 seconds); without it the rest is dropped,
				// so 30,000 ms alone returns an empty string.
				if(lastSecundArgument){
					ret.append((int)(timeDiff / Second));
					ret.append(' ');
					ret.append(getSecondsText());
					timeDiff = 0;	
				}
				else {
					exit = true;
				}
			}
			
			if(exit) break;
		}
		
		return ret.toString().trim();
	}
	
	public final static String milisecondsToDisplayDays(long miliseconds){
		StringBuilder ret = new StringBuilder();
		// Whole days rounded down; anything under one day, negative values included, shows as 0.
		if(miliseconds < Day)
			ret.append(0);
		else
			ret.append(miliseconds / Day);
		
		ret.append(' ');
		ret.append(getDaysText());		
		return ret.toString();
	}
	
	/**
	 * Zwraca różnicę pomiędzy od i do w jednostkach diffType
	 * 
	 * @param from
	 * @param to
	 * @param diffType
	 */
	public static int getDiffBetweenDates(Date from, Date to, DiffType diffType){	
		int ret = 0;
		
		// Null dates, or a to earlier than from, give 0.
		if(from != null && to != null){
			boolean isFrom = to.after(from);
			boolean isFromEquals = (to.compareTo(from) == 0) ? true : false;
			
			if(isFrom || isFromEquals){
				// The floored modulo strips the milliseconds even for times before 1970, where
				// getTime() % Second is negative.
				Date fromLocal = new Date(from.getTime() - ((from.getTime() % Second) + Second) % Second);
				Date toLocal = new Date(to.getTime() - ((to.getTime() % Second) + Second) % Second);
				
				int diffValue = Second;
				
				// Each unit clears the finer fields through the deprecated Date setters, which
				// work in the default time zone.
				switch(diffType){
				case Seconds : diffValue = Second; break; 
				case Minutes : 
					fromLocal.setSeconds(0);
					toLocal.setSeconds(0);
					diffValue = Minute; break;
				case Hours : 
					fromLocal.setMinutes(0);
					fromLocal.setSeconds(0);
					toLocal.setMinutes(0);
					toLocal.setSeconds(0);
					diffValue = Hour; break;
				case Days :	
					fromLocal.setHours(0);
					fromLocal.setMinutes(0);
					fromLocal.setSeconds(0);
					toLocal.setHours(0);
					toLocal.setMinutes(0);
					toLocal.setSeconds(0);
					diffValue = Day; break;		
				}
				
				long fromMilis = fromLocal.getTime();
				long toMilis = toLocal.getTime();
								
				// Adding one unit makes the count inclusive: for Days the same day gives 1, and
				// 23:00 to 01:00 the next day gives 2. Rounding absorbs days of 23 or 25 hours.
				ret = (int)Math.round((double)(toMilis - fromMilis + diffValue) / diffValue);
			}
		}
		return ret;		
	}
	
	/**
	 * Adds calendar days, rolling over months and years; interval is unboxed, so it must not be
	 * null.
	 */
	public static Date dateAddDays(Date date, Integer interval){	
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(GregorianCalendar.DAY_OF_MONTH, interval);
		return cal.getTime();
	}
	
	/**
	* Przesunięcie daty o przedział czasu
	* 
	* @param from Data "z"
	* @param date Data "bazowa"
	* @param to Data "do"
	*/
	public static Date moveDate(Date from, Date date, Date to) {
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(date);
		
		int offset = 0;
		
		// Equal from and to take the else branch, where getDiffBetweenDays returns 0. Example:
		// from 1 Mar 18:00 and to 3 Mar 08:00 give an offset of 2, so a date of 10 May becomes 12
		// May with its time of day kept.
		if (to.after(from))
			offset = getDiffBetweenDays(from, to);
		else
			offset = -getDiffBetweenDays(to, from);
		
		c.add(Calendar.DAY_OF_MONTH, offset);
		
		return c.getTime();
	}
	
	/**
	* Zwraca bezwzgledny ( zawsze nieujemny ) zakres rozpoczynajac od poczatku
	* dnia Data1
	* 
	* @param date1
	* @param date2
	*/
	private static int getDiffBetweenDays(Date date1, Date date2) {
		// Unlike getDiffBetweenDates this count is exclusive, so two dates on the same day give 0;
		// a null or reversed pair also gives 0.
		int ret = 0;
		
		if(date1 != null && date2 != null){
			boolean isFrom = date2.after(date1);
			boolean isFromEquals = (date2.compareTo(date1) == 0) ? true : false;
			
			if(isFrom || isFromEquals){				
				Calendar fromCal = new GregorianCalendar();
				fromCal.setTime(date1);
				Calendar toCal = new GregorianCalendar();
				toCal.setTime(date2);		
				
				//czas ma być wycięty w cale
				fromCal.set(Calendar.HOUR_OF_DAY, 0);
				fromCal.set(Calendar.MINUTE, 0);
				fromCal.set(Calendar.SECOND, 0);
				fromCal.set(Calendar.MILLISECOND, 0);
				toCal.set(Calendar.HOUR_OF_DAY, 0);
				toCal.set(Calendar.MINUTE, 0);
				toCal.set(Calendar.SECOND, 0);
				toCal.set(Calendar.MILLISECOND, 0);
				
				long fromM = fromCal.getTimeInMillis();
				long toM = toCal.getTimeInMillis();
				
				long diffDates = toM - fromM;				
					
				// The rounding lets a day shortened or lengthened by a clock change count as a
				// whole day.
				ret =(int) Math.round((double) diffDates / (Day));			
			}
		}		
		return ret;		
	}	
	
	/**
	 * Today at local midnight.
	 */
	public static Date getCurrentDate(){
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		return cal.getTime();
	}
	
	public static Date getCurrentTime(){
		Calendar cal = new GregorianCalendar();
		return cal.getTime();		
	}
	
	/**
	 * Porównuje same daty ignorując czas
	 * 
	 * @param date1
	 * @param date2
	 */
	public static int compareDateWithoutSeconds(Date date1, Date date2){	
		int ret = 0;
		// Compares year, then month, then day of month, read through deprecated getters in the
		// default time zone; the time of day never changes the result of -1, 0 or 1.
		if(date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth() && date1.getDate() == date2.getDate()){
			ret = 0;
		}
		else if(date1.getYear() < date2.getYear() || (date1.getYear() == date2.getYear() && date1.getMonth() < date2.getMonth()) ||
			(date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth() && date1.getDate() < date2.getDate())) {
			ret = -1;
		}
		else ret = 1;
		
		return ret;
	}
	
	/**
	 * Zwraca current time z 0 w sekundach
	 */
	public static Date getCurrentTimeWithoutSeconds(){
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	
	/**
	 * Zwraca przesunięte current time o dzień w tył
	 */
	public static Date getDayBeforeCurrentTime(){
		Calendar cal = new GregorianCalendar();
		// Subtracts exactly 24 hours of milliseconds, not one calendar day, so when that span
		// includes a clock change the wall-clock time differs by an hour.
		cal.setTimeInMillis(cal.getTimeInMillis() - Day);
		return cal.getTime();		
	}	
	/**
	 * Ustawia czas na końcu przejazdu, -1 minuta
	 * 
	 * @param startDate
	 * @param endDate
	 * @param currentDate
	 */
	public static Date moveWithoutEndDate(Date startDate, Date endDate, Date currentDate){
		// The inclusive minute count minus one is the real minute distance. Start 10:00:30 and end
		// 10:45:10 are cut to 10:00 and 10:45, giving a count of 46, so currentDate moves 45
		// minutes. An end before the start counts 0, so the result is one minute earlier.
		int diffTime = getDiffBetweenDates(startDate, endDate, DiffType.Minutes) - 1;
		Calendar addCal = new GregorianCalendar();
		addCal.setTime(currentDate);
		addCal.add(Calendar.MINUTE, diffTime);
		return addCal.getTime();
	}

	/**
	 * Each text getter passes a fixed key, the Polish word and ContextType.UserMessage to
	 * Dictionary.translate and returns its result unchanged.
	 */
	public static String getDaysText() {
		String daysText = Dictionary.getInstance().translate("0e4c1d10-667b-44f1-bfd0-e43549e3216d", "dni", ContextType.UserMessage);
		return daysText;
	}

	public static String getHoursText() {
		String hoursText = Dictionary.getInstance().translate("3f1a448e-8254-4069-896b-c1af3bc3ec07", "godzin", ContextType.UserMessage);
		return hoursText;
	}

	public static String getMinutesText() {
		String minutesText = Dictionary.getInstance().translate("e60dcc0a-7f26-4f81-9168-24d2452299e2", "minut", ContextType.UserMessage);
		return minutesText;
	}

	public static String getSecondsText() {
		String secondsText = Dictionary.getInstance().translate("18850362-f653-42f2-8009-244465cb44e5", "sekund", ContextType.UserMessage);
		return secondsText;
	}
}
