/*
 * Static date helpers: addDays moves a date by whole days through a Calendar in the default time
 * zone, rolling over month ends, so January 31 plus 1 gives February 1.
 */
package TimeLibrary;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime 
{
    public static Date TimeNow()
    {
        return new Date();
    }

    public static Date addDays(Date date, int days)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * Now, written with the caller's SimpleDateFormat pattern as given.
     */
    public static String date_now(String pattern)
    {
        return new SimpleDateFormat(pattern).format(TimeNow());
    }

    public String date_now()
    {
        return date_now("yyyy-MM-dd HH:mm:ss");
    }
}
