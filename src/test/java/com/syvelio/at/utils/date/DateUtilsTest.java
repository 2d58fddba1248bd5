/*
 * Checks DateUtils' conversion of dates written with a two-digit year, or with no year, into
 * four-digit-year text. Before gives a date no later than today and After gives one no earlier
 * than today. Every input is built from today's date, so the results hold on whatever day the
 * tests run.
 */
package com.syvelio.at.utils.date;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

    private static String format(LocalDate date, String pattern) {
        return date.format(DateTimeFormatter.ofPattern(pattern));
    }

    @Test
    void beforeTurnsTwoDigitYearIntoThePast() throws Exception {
        LocalDate lastYear = LocalDate.now().minusYears(1);
        LocalDate nextYear = LocalDate.now().plusYears(1);
        assertEquals(format(lastYear, "yyyy/MM/dd"),
                DateUtils.convert2DigitYaerDateTo4DigitYearDateBefore(format(lastYear, "yyMMdd"), "yyMMdd", "yyyy/MM/dd"));
        // Next year's date in yy form would lie in the future, so Before moves it back a century,
        // e.g. a date one year ahead comes back 99 years ago.
        assertEquals(format(nextYear.minusYears(100), "yyyy/MM/dd"),
                DateUtils.convert2DigitYaerDateTo4DigitYearDateBefore(format(nextYear, "yyMMdd"), "yyMMdd", "yyyy/MM/dd"));
    }

    @Test
    void beforeWithoutYearTakesThisYearOrTheLast() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        assertEquals(format(yesterday, "yyyy/MM/dd"),
                DateUtils.convert2DigitYaerDateTo4DigitYearDateBefore(format(yesterday, "MMdd"), "MMdd", "yyyy/MM/dd"));
        // Tomorrow's MMdd has no year, and this year would put it in the future, so Before takes
        // last year.
        assertEquals(format(tomorrow.minusYears(1), "yyyy/MM/dd"),
                DateUtils.convert2DigitYaerDateTo4DigitYearDateBefore(format(tomorrow, "MMdd"), "MMdd", "yyyy/MM/dd"));
    }

    @Test
    void afterTurnsTwoDigitYearIntoTheFuture() throws Exception {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        assertEquals(format(tomorrow, "yyyy/MM/dd"),
                DateUtils.convert2DigitYaerDateTo4DigitYearDateAfter(format(tomorrow, "yyMMdd"), "yyMMdd", "yyyy/MM/dd"));
        // Yesterday's date in yy form would lie in the past, so After moves it a century forward.
        assertEquals(format(yesterday.plusYears(100), "yyyy/MM/dd"),
                DateUtils.convert2DigitYaerDateTo4DigitYearDateAfter(format(yesterday, "yyMMdd"), "yyMMdd", "yyyy/MM/dd"));
    }
}
