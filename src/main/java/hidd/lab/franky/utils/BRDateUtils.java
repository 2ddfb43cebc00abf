package hidd.lab.franky.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date helpers for ages, days left until birthdays and contact date formatting.
 */

public class BRDateUtils {

    /**
     * Age in whole years for dd/MM/yyyy. Returns -1 for a future date, -2 if the format differs
     * and 0 under one year. Example: today 15/03/2024, born 20/05/1990: minus 19 days gives
     * 25/02/2024, minus 4 months gives 25/10/2023, and 2023 - 1990 = 33.
     */
    public static int calculateAge(String birthdate) {
        if (birthdate.matches("\\d{2}/\\d{2}/\\d{4}")) {
            Calendar cal = new GregorianCalendar();
            Calendar dob = new GregorianCalendar();
            dob.set(Integer.parseInt(birthdate.split("/")[2]), Integer.parseInt(birthdate.split("/")[1]) - 1, Integer.parseInt(birthdate.split("/")[0]));
            if (dob.after(cal)) {
                return -1;
            }

            cal.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(birthdate.split("/")[0]) + 1);
            cal.add(Calendar.MONTH, -Integer.parseInt(birthdate.split("/")[1]) + 1);
            if (cal.get(Calendar.YEAR) == Integer.parseInt(birthdate.split("/")[2])) {
                return 0;
            }
            cal.add(Calendar.YEAR, -Integer.parseInt(birthdate.split("/")[2]));
            return cal.get(Calendar.YEAR);
        } else {
            return -2;
        }
    }


    /**
     * Expects day and month as the first two slash-separated parts; any year part is ignored.
     * Returns 0 on the birthday itself. Other input throws while parsing.
     */
    public static int daysLeft(String birthdate) {
        int month = Integer.parseInt(birthdate.split("/")[1]);
        int day = Integer.parseInt(birthdate.split("/")[0]);
        int year;
        //today at 00:00:00.000
        Calendar cal = new GregorianCalendar();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0,0,0);
        cal.set(Calendar.MILLISECOND,0);
        //default values of a current year
        year = cal.get(Calendar.YEAR);
        //if the contact's birthday was before the current date, bind it to the next year
        if (month < getCurrentMonth()) {
            // Example: today 10/06/2024, birthday 05/06. The day has passed, so the count runs to
            // 05/06/2025.
            year = cal.get(Calendar.YEAR) + 1;
            //if the contact's birthday was on the same month but the day was less then the current one, bind it to the next year
        } else if (month == getCurrentMonth() && day < getCurrentDay()) {
            year = cal.get(Calendar.YEAR) + 1;
        }

        //today at midnight
        long todayLong = cal.getTimeInMillis();
        //next expected birthday at midnight
        long nextBirthdayLong = new GregorianCalendar(year, month - 1, day).getTimeInMillis();
        //whole days between today and the next expected birthday (rounded: a day across a clock change is 23 or 25 h)
        int dayDiff = (int) Math.max(Math.min(Integer.MAX_VALUE, Math.round((nextBirthdayLong - todayLong) / 86400000.0)), Integer.MIN_VALUE);
        return dayDiff;
    }

    /**
     * Accepts yyyy?MM?dd and dd?MM?yyyy, plus a year-less form with a doubled leading separator
     * such as "--05-20". The separator is one of / . - or space and must be the same throughout.
     * Output is dd/MM/yyyy, dd/MM without a year, or "" for anything else.
     */
    public static String formatContactDate(String contactDate) {

        Calendar calendar = null;
        String datePattern = "dd/MM/yyyy"; //default

        if (contactDate.matches("\\d{4}([/.\\- ])\\d{2}\\1\\d{2}")) {
            String dateSeparator = "" + contactDate.charAt(4);
            if (dateSeparator.equals(".")) {
                // split takes a regex, and an unescaped "." would match every character.
                dateSeparator = String.format("\\%s", dateSeparator);
            }
            calendar = new GregorianCalendar(Integer.parseInt(contactDate.split(dateSeparator)[0]),
                    Integer.parseInt(contactDate.split(dateSeparator)[1]) - 1,
                    Integer.parseInt(contactDate.split(dateSeparator)[2]));

        } else if (contactDate.matches("\\d{2}([/.\\- ])\\d{2}\\1\\d{4}")) {
            String dateSeparator = "" + contactDate.charAt(2);
            if (dateSeparator.equals(".")) {
                dateSeparator = String.format("\\%s", dateSeparator);
            }
            calendar = new GregorianCalendar(Integer.parseInt(contactDate.split(dateSeparator)[2]),
                    Integer.parseInt(contactDate.split(dateSeparator)[1]) - 1,
                    Integer.parseInt(contactDate.split(dateSeparator)[0]));

        } else if (contactDate.matches("([/.\\- ])\\1\\d{2}\\1\\d{2}")) {
            String dateSeparator = "" + contactDate.charAt(0);
            if (dateSeparator.equals(".")) {
                dateSeparator = String.format("\\%s", dateSeparator);
            }
            // "--05-20" splits into ["", "", "05", "20"], so month and day sit at indexes 2 and 3.
            // Year 0 is never printed by the dd/MM pattern.
            calendar = new GregorianCalendar(0, Integer.parseInt(contactDate.split(dateSeparator)[2]) - 1,
                    Integer.parseInt(contactDate.split(dateSeparator)[3]));
            datePattern = "dd/MM";
        } else {
            //bad format of the date, no need to format it, pass empty line
            return "";
        }

        SimpleDateFormat fmt = new SimpleDateFormat(datePattern, Locale.getDefault());
        return fmt.format(calendar.getTime());
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        // Converts Calendar's 0-based month to 1..12 so it can be compared with parsed month
        // strings.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    };

    /**
     * Pads to two digits, e.g. 5 becomes "05".
     */
    public static String addZero(int number) {
        return String.format(Locale.getDefault(), "%02d", number);
    }
}
