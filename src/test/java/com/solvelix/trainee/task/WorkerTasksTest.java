/*
 * Checks the jobs MainService starts on its worker thread. One loads the API table from the
 * bundled asset, or from a config-file override. Another saves an uncaught-exception report, then
 * uploads and deletes it. The settings screen's clear-cache action is checked to empty both the
 * HTTP cache and the image disk cache. Every test starts in a new process, and tests that need the
 * service start it themselves.
 */
package com.solvelix.trainee.task;

import com.mivolia.base.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvelix.trainee.TestSupport.Reply;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.helper.ApiClient;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.ph.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

import static com.solvelix.trainee.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The jobs the app runs on its worker thread from MainService's start. */
@RunWith(RobolectricTestRunner.class)
public class WorkerTasksTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    /** Whether the API table is loaded (getApiInfo itself would start a load). */
    private static boolean tableLoaded() throws Exception {
        // Reads the static table directly; null means no load has happened yet.
        Field table = ApiConfig.class.getDeclaredField("apiInfoMap");
        table.setAccessible(true);
        return table.get(null) != null;
    }

    @Test
    public void apiTableComesFromTheAssetOrTheConfigFile() throws Exception {
        try {
            ApiConfig.setApiInfoMap(null); // as a new process has it
            startService();
            until(WorkerTasksTest::tableLoaded);
            assertEquals("/api/trainee/login", ApiConfig.getApiInfo("login").getP());

            // The override defines only login. After a restart its path wins and logout is
            // missing, so the file replaces the whole table rather than merging into it.
            FileUtils.writeFile(StoragePaths.getConfigDir() + "/api_infos.json", "{\"login\":{\"p\":\"/api/v2/login\",\"e\":0,\"m\":\"POST\"}}");
            freshProcess();
            ApiConfig.setApiInfoMap(null);
            startService();
            until(WorkerTasksTest::tableLoaded);
            assertEquals("/api/v2/login", ApiConfig.getApiInfo("login").getP());
            assertNull(ApiConfig.getApiInfo("logout"));
        } finally {
            // Deleting the override and reloading restores the asset table for later tests.
            new File(StoragePaths.getConfigDir(), "api_infos.json").delete();
            ApiInfoLoader.loadApiInfos();
        }
    }

    @Test
    public void crashReportIsSavedThenUploadedAndDeleted() throws Exception {
        startService();
        final String marker = "crash-" + System.nanoTime();
        // The thread dies on an uncaught exception. Right after join, exactly one log holding the
        // marker must exist, so the report is written before the thread ends.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(marker);
        });
        crashing.start();
        crashing.join();
        final File[] logs = new File(StoragePaths.getLogDir()).listFiles();
        assertEquals(1, logs.length);
        assertTrue(FileUtils.readFile(logs[0].getPath()).contains(marker));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // the upload starts 5 s after the service
        until(() -> !logs[0].exists());
        boolean uploaded = false;
        for (String log : StubServer.records("logs"))
            uploaded |= log.contains(marker);
        assertTrue(uploaded);
    }

    /** Entries of the HTTP cache (its journal aside). */
    private static int cached(File dir) {
        int n = 0;
        // Names starting with journal are the cache's bookkeeping, not entries.
        for (String name : dir.list())
            n += name.startsWith("journal") ? 0 : 1;
        return n;
    }

    @Test
    public void clearCacheEmptiesTheCachesAndSaysSo() throws Exception {
        startService();
        until(() -> ApiConfig.getApiInfo("class1s") != null);
        Reply classes = new Reply();
        // A real GET puts at least one entry into the HTTP cache.
        ApiClient.getInstance().getByApi("class1s", null, null, classes);
        assertEquals(200, classes.await().code);
        File http = new File(StoragePaths.getHttpCacheDir());
        assertTrue(cached(http) > 0);
        File image = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "picture");
        // Writes a file into the image loader's disk-cache directory so there is something to
        // clear.
        FileUtils.writeFile(image.getPath(), "png");

        SettingActivity setting = launch(SettingActivity.class, null);
        click(setting, R.id.setting_activity_clear_cache);
        // Both caches are checked only after the completion toast has appeared.
        until(() -> setting.getString(R.string.kb_clear_cache_complete_label).equals(lastToast()));
        assertEquals(0, cached(http));
        assertFalse(image.exists());
    }
}
