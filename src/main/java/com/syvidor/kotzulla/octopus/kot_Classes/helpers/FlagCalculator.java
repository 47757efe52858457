/*
 * Derives a work stage from 0 to 4 according to which AvrRecord timestamps are non-zero.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.helpers;

import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrRecord;

public class FlagCalculator {
    //RECALC FLAG BASED ON RECORD
    public int getWorkState(AvrRecord record) {
        // Later stages win whatever the earlier fields hold: a record with only finishTime set
        // gives 4, and one with none set gives 0.
        int workState = 0;
        if (record.tripToTime != 0) workState = 1;
        if (record.arriveTime != 0) workState = 2;
        if (record.startTime != 0) workState = 3;
        if (record.finishTime != 0) workState = 4;
        return workState;
    }
}
