/*
 * Picks the Russian word form for a count of files, minutes or seconds, using the same rule in all
 * three methods. The count modulo 100 is reduced to its last digit when above 19. The result 1
 * selects the singular form, 2 to 4 the few form, and anything else the many form.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.helpers;

public class PluralFormatter {
    public String getFileWord(int files) {
        // For example 21 becomes 1 and takes the singular form, 11 and 112 stay in the teens and
        // take the many form, and a negative count also takes the many form.
        int mod100 = files % 100;
        if (mod100 > 19) mod100 = mod100 % 10;
        switch (mod100) {
            case 1:
                return "файл";
            case 2:
            case 3:
            case 4:
                return "файла";
            default:
                return "файлов";
        }
    }
    public String getMinuteWord(long min) {
        // The cast applies before the modulo, so a count beyond the int range is truncated first.
        int mod100 = (int)min % 100;
        if (mod100 > 19) mod100 = mod100 % 10;
        switch (mod100) {
            case 1:
                return "минуту";
            case 2:
            case 3:
            case 4:
                return "минуты";
            default:
                return "минут";
        }
    }
    public String getSecondWord(long sec) {
        int mod100 = (int)sec % 100;
        if (mod100 > 19) mod100 = mod100 % 10;
        switch (mod100) {
            case 1:
                return "секунду";
            case 2:
            case 3:
            case 4:
                return "секунды";
            default:
                return "секунд";
        }
    }
}
