package com.syvidor.kotzulla.octopus;

import com.syvidor.kotzulla.octopus.kot_Classes.database.DatabaseManager;

import java.lang.reflect.Field;

/** What the tests share. */
final class TestSupport {

    /**
     * DatabaseManager keeps its first helper in a static, while every test has a new app and
     * database: forget it so the next DatabaseManager.init takes this test's.
     */
    static void resetDatabase() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
