/*
 * Expands dates whose year has two digits, or is missing, into a chosen output format by picking
 * the century. The Before method picks a date not after now; the After method picks one not before
 * today. Both use the deprecated Date constructor, which counts years from 1900, to set the
 * SimpleDateFormat two-digit-year window.
 */
package com.syvelio.at.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    @SuppressWarnings("deprecation")
    public static String convert2DigitYaerDateTo4DigitYearDateBefore(String date, String currentFormat, String outputFormat)
            throws ParseException {
        boolean hasYear = currentFormat.contains("y");
        if (!hasYear) {
            date = setCurrentYear(date);
            currentFormat = "yy" + currentFormat;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(currentFormat);

        // Year 100 after 1900 with day 0 gives the last day of 1999, so yy first reads as 2000 to
        // 2099. If that lands in the future, the window moves back a century, so 95 read as 2095
        // becomes 1995.
        sdf.set2DigitYearStart(new Date(100, 0, 0));
        Date currentDate = sdf.parse(date);

        Date now = new Date();

        if (now.compareTo(currentDate) < 0) {

            if (!hasYear) {
                date = setLastYear(date.substring(2));
                // The recursive call swaps the prepended current year for the prior year's digits,
                // and because currentFormat now contains yy it takes the has-year path.
                return convert2DigitYaerDateTo4DigitYearDateBefore(date, currentFormat, outputFormat);
            } else {

                sdf.set2DigitYearStart(new Date(0, 0, 0));
                currentDate = sdf.parse(date);
            }
        }

        sdf = new SimpleDateFormat(outputFormat);

        return sdf.format(currentDate);
    }

    @SuppressWarnings("deprecation")
    public static String convert2DigitYaerDateTo4DigitYearDateAfter(String date, String currentFormat, String outputFormat)
            throws ParseException {

        SimpleDateFormat sdf = new SimpleDateFormat(currentFormat);

        sdf.set2DigitYearStart(new Date(100, 0, 0));
        Date currentDate = sdf.parse(date);

        Date dateInstance = new Date();

        Date now = new Date(dateInstance.getYear(), dateInstance.getMonth(), dateInstance.getDate());

        if (now.compareTo(currentDate) > 0) {

            // Moves the window to the 2100s, so a date before today's midnight, such as yy 20 read
            // as 2020, becomes 2120.
            sdf.set2DigitYearStart(new Date(200, 0, 0));
            currentDate = sdf.parse(date);
        }

        sdf = new SimpleDateFormat(outputFormat);

        return sdf.format(currentDate);
    }

    public static String setCurrentYear(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy");
        date = sdf.format(new Date()) + date;
        return date;
    }

    public static String setLastYear(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy");
        Date ldate = new Date();
        ldate.setYear(ldate.getYear() - 1);
        date = sdf.format(ldate) + date;
        return date;
    }
}
