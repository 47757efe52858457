/*
 * On construction, compares the stored app version with AppState.appVersion and acts only when
 * they differ. It then stores the new version and update date, saves an in-app notice holding the
 * release notes, and posts a system notification unless SecurityChecker.disabled is set. Finally
 * it restarts the periodic work. When the versions match, the constructor does nothing else.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.ui;

import android.content.Context;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.NotifyRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.SecurityChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.syvidor.kotzulla.octopus.kot_Schedulers.WorkScheduler;

public class StartupInitializer {
    private Context context;
    /**
     * Title saved with the notice, built from the current version.
     */
    private final String changelog = "Что нового в версии:\n" + AppState.appVersion;

    public StartupInitializer(Context context) {
        this.context = context;
        checkVersionUpdate();
    }

    private void startSchedulers() {
        WorkScheduler workScheduler = new WorkScheduler(context);
        // Everything is cancelled first, then the periodic tasks are scheduled again.
        workScheduler.cancelAll();
        workScheduler.schedulePeriodicTasks(true);
    }

    private void checkVersionUpdate() {
        AccountSettings s = new AccountSettings(context);
        // The version is stored before the remaining steps, so if a later step throws, the next
        // start sees matching versions and skips this block.
        if(!s.appVersion.equals(AppState.appVersion)) {
            s.setAppVersion(AppState.appVersion);
            s.updateUpdateDate();
            NotifyRecord record = new NotifyRecord(
                    "-Оптимизация работы со статусом\n" +
                            "-Оптимизация логирования\n" +
                            "-Обновление библиотек", changelog, 6);
            record.save(context);
            if(!SecurityChecker.disabled) {
                new NotificationHelper(context).showNotificationWithId(32, "Обновление", "О подробностях обновления вы можете узнать в Уведомлениях из главного меню");
            }
            afterUpdateCheck();
            // Schedulers are restarted only on this version-change path, not on ordinary starts.
            startSchedulers();
            afterStartup();
        }
    }

    private void afterUpdateCheck() {

    }

    private void afterStartup() {

    }
}
