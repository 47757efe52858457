package com.syvidor.kotzulla.octopus;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.syvidor.kotzulla.octopus.kot_Classes.database.DataSyncWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrController;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.OperationLog;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceTicket;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePart;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TripRoute;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Sync writes into octopus.db and the repository reads them back. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    private static ServiceTicket ticket(String problem) throws Exception {
        return new ServiceTicket(new JSONObject()
                .put("avr_id", "1001_1").put("AVR_No", "1001").put("Problem_Desc", problem));
    }

    @Test
    public void syncedTicketIsReadBackAsController() throws Exception {
        DataSyncWriter sync = new DataSyncWriter(context);
        sync.insertActiveAvrs(Collections.singletonList(ticket("Printer jam")));
        sync.insertAvrRecords(Collections.singletonList(new OperationLog(new JSONObject()
                .put("avr", "1001").put("date_time", 5).put("rec_text", "Accepted"))));
        TripRoute route = new TripRoute("1001_1");
        route.tripToAddress = "Main St 1";
        new OctopusWriter(context).saveNavigation(route, false);

        AvrController avr = new OctopusRepository(context).getAvrController("1001_1");

        assertEquals("Printer jam", avr.avr.problemDesc);
        assertEquals("1001", avr.state.avrNo);
        assertEquals("Main St 1", avr.avr.navigation.tripToAddress);
        assertEquals("Accepted", avr.state.entries.get(0).recText);
    }

    @Test
    public void resentTicketUpdatesItAndKeepsDoneTimes() throws Exception {
        DataSyncWriter sync = new DataSyncWriter(context);
        sync.insertActiveAvrs(Collections.singletonList(ticket("Printer jam")));
        ContentValues trip = new ContentValues();
        trip.put("Date_Time_TripTo", 1234L);
        new OctopusWriter(context).updateRows("avr_done", "avr_id", "1001_1", trip);

        sync.insertActiveAvrs(Collections.singletonList(ticket("Paper jam")));

        OctopusRepository repo = new OctopusRepository(context);
        assertEquals(1234L, repo.getAvrDone("1001_1").tripToTime);
        assertEquals("Paper jam", repo.getAvrActive("1001_1").problemDesc);
        // the server's clear command drops the active row only; the ticket sent again keeps its times
        new OctopusWriter(context).clearAvrData();
        sync.insertActiveAvrs(Collections.singletonList(ticket("Paper jam")));
        assertEquals(1234L, repo.getAvrDone("1001_1").tripToTime);
    }

    @Test
    public void stockRowsWithOneKeyAddUp() throws Exception {
        JSONObject part = new JSONObject().put("type", "CE").put("GUID_No", "G1").put("Qty_Spare", 2);
        new DataSyncWriter(context).insertStockItems(Arrays.asList(new SparePart(part), new SparePart(part)));

        assertEquals(4, new OctopusRepository(context).getSpareQty("CEstock", new SparePart(part).key));
    }

    @Test
    public void purgedDoneTicketLeavesTheHistoryOfAnotherTicketsDevice() throws Exception {
        DataSyncWriter sync = new DataSyncWriter(context);
        sync.insertActiveAvrs(Arrays.asList(
                new ServiceTicket(new JSONObject().put("avr_id", "1001_1").put("AVR_No", "1001").put("Dev_Ser_No", "SN-1")),
                new ServiceTicket(new JSONObject().put("avr_id", "1002_1").put("AVR_No", "1002").put("Dev_Ser_No", "SN-2"))));
        sync.insertAvrHistory(Arrays.asList(
                new ServiceRecord(new JSONObject().put("Serial_No", "SN-1").put("AVR_No", "900")),
                new ServiceRecord(new JSONObject().put("Serial_No", "SN-2").put("AVR_No", "901"))));
        ContentValues done = new ContentValues();
        done.put("completed", 1);
        done.put("removed", 1);
        new OctopusWriter(context).updateRows("avr_done", "avr_id", "1001_1", done);

        new OctopusWriter(context).deleteInactiveAvrs();

        OctopusRepository repo = new OctopusRepository(context);
        assertEquals(0, repo.getAvrHistory("SN-1", "id").size());
        assertEquals("901", repo.getAvrHistory("SN-2", "id").get(0).avrNo);
    }
}
