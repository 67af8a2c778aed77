/*
 * Robolectric tests for the patch flow of BsPatchUtil. Setup copies an old APK, a patch and the
 * expected new APK from test resources into the files dir. It points the app's `sourceDir` at the
 * old APK, takes the three MD5s, then initialises the util. Tests start jobs by uuid and poll the
 * `DispatchProgress` reports recorded for that uuid until one reaches 100. The last report holds
 * `ErrorCode`, where -1, -2 and -3 match a wrong old, patch and new MD5. Other tests call the
 * native `bspatch` directly and copy asset folders.
 */
package com.zenbevio.bspatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quavedor.start.UnityTestBase;
import com.zenbevio.assets.AssetsMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class PatchTest extends UnityTestBase {

    /**
     * Fixture files and their MD5s, created anew in `installed` for each test.
     */
    private File oldApk;
    private File patch;
    private String oldMd5;
    private String patchMd5;
    private String newMd5;

    @Before
    public void installed() throws Exception {
        File dir = activity.getFilesDir();
        oldApk = copy("old.apk", new File(dir, "base.apk"));
        patch = copy("new.patch", new File(dir, "update.patch"));
        // This is set before init and before the MD5s, so the util's checks of the installed APK
        // read `old.apk`.
        activity.getApplication().getApplicationInfo().sourceDir = oldApk.getPath();
        oldMd5 = BsPatchUtil.getMD5(oldApk);
        patchMd5 = BsPatchUtil.getMD5(patch);
        // `expected.apk` serves only as the reference for the new MD5 and for the byte comparison
        // of the output.
        newMd5 = BsPatchUtil.getMD5(copy("new.apk", new File(dir, "expected.apk")));
        BsPatchUtil.init(activity);
    }

    private File copy(String resource, File to) throws Exception {
        // Resources come from `/bspatch/` on the test classpath; `REPLACE_EXISTING` lets a file
        // already present be overwritten.
        try (InputStream in = getClass().getResourceAsStream("/bspatch/" + resource)) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return to;
    }

    /** The progress reports of uuid until the given number at 100, running the posted work meanwhile. */
    private static List<JSONObject> progress(int uuid, int ends) throws Exception {
        // Polls up to 500 rounds with about 10 ms sleep each, so roughly five seconds plus idle
        // time, before failing with the uuid.
        for (int i = 0; i < 500; i++) {
            idle();
            List<JSONObject> reports = new ArrayList<>();
            // All recorded reports are parsed again each round, so the list holds every report for
            // this uuid so far, not only new ones.
            for (String json : sent("DispatchProgress")) {
                JSONObject report = new JSONObject(json);
                if (report.getInt("Uuid") == uuid) {
                    reports.add(report);
                }
            }
            // `ends` counts how many reports must have reached 100; `end` asks for one.
            if (reports.stream().filter(report -> report.optInt("Progress") == 100).count() >= ends) {
                // Lets work still queued after the final report run before the caller asserts. The
                // returned list is the one gathered before this pause.
                Thread.sleep(50);
                idle();
                return reports;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no progress 100 for " + uuid);
    }

    private static JSONObject end(int uuid) throws Exception {
        List<JSONObject> reports = progress(uuid, 1);
        // The last report is expected to be the one at 100, carrying `ErrorCode` and, on success,
        // `ApkPath`.
        return reports.get(reports.size() - 1);
    }

    @Test
    public void patchWritesTheNewApk() throws Exception {
        assertTrue(BsPatchUtil.beginPatchInterface(1, oldMd5, patch.getPath(), patchMd5, newMd5));
        assertFalse(BsPatchUtil.beginPatchInterface(2, oldMd5, patch.getPath(), patchMd5, newMd5));
        JSONObject last = end(1);
        assertEquals(0, last.getInt("ErrorCode"));
        File written = new File(BsPatchUtil.getInstallPath(), "new.apk");
        // The output goes to `getInstallPath()/new.apk`, the same place the install test shares
        // through the provider.
        assertEquals(written.getPath(), last.getString("ApkPath"));
        assertArrayEquals(Files.readAllBytes(activity.getFilesDir().toPath().resolve("expected.apk")),
                Files.readAllBytes(written.toPath()));
        assertTrue(sent("DispatchProgress").stream().noneMatch(json -> json.contains("\"Uuid\":2")));
    }

    @Test
    public void wrongMd5sStopThePatch() throws Exception {
        // "0" can match no MD5 hex string. Each bad hash in turn yields its own code: old -1,
        // patch -2, new -3.
        assertTrue(BsPatchUtil.beginPatchInterface(3, "0", patch.getPath(), patchMd5, newMd5));
        assertEquals(-1, end(3).getInt("ErrorCode"));
        assertTrue(BsPatchUtil.beginPatchInterface(4, oldMd5, patch.getPath(), "0", newMd5));
        assertEquals(-2, end(4).getInt("ErrorCode"));
        assertTrue(BsPatchUtil.beginPatchInterface(5, oldMd5, patch.getPath(), patchMd5, "0"));
        assertEquals(-3, end(5).getInt("ErrorCode"));
    }

    @Test
    public void nativePatchRefusesBadInput() throws Exception {
        File out = new File(activity.getFilesDir(), "out.apk");
        // Non-zero results for three bad patches: the old APK itself, a missing file, and a valid
        // patch cut to half its length.
        assertNotEquals(0, BsPatchUtil.bspatch(oldApk.getPath(), out.getPath(), oldApk.getPath()));
        assertNotEquals(0, BsPatchUtil.bspatch(oldApk.getPath(), out.getPath(), "/nonexistent/patch"));
        byte[] cut = Files.readAllBytes(patch.toPath());
        File truncated = new File(activity.getFilesDir(), "cut.patch");
        Files.write(truncated.toPath(), java.util.Arrays.copyOf(cut, cut.length / 2));
        assertNotEquals(0, BsPatchUtil.bspatch(oldApk.getPath(), out.getPath(), truncated.getPath()));
        // The valid patch last returns 0, writing over whatever the failed attempts left in `out`.
        assertEquals(0, BsPatchUtil.bspatch(oldApk.getPath(), out.getPath(), patch.getPath()));
    }

    @Test
    public void oldApkCheck() throws Exception {
        assertTrue(BsPatchUtil.oldApkInterface(6, oldMd5));
        assertEquals(0, end(6).getInt("ErrorCode"));
        assertTrue(BsPatchUtil.oldApkInterface(7, "0"));
        assertEquals(-1, end(7).getInt("ErrorCode"));
    }

    @Test
    public void assetsAreCopiedAndListed() throws Exception {
        File game = new File(activity.getFilesDir(), "g");
        File sound = new File(activity.getFilesDir(), "s");
        // Asset folders and target dirs are paired by index: `game` into `g`, `sound` into `s`.
        assertTrue(BsPatchUtil.beginCopyAssets(8, new String[]{"game", "sound"}, new String[]{game.getPath(), sound.getPath()}));
        List<JSONObject> reports = progress(8, 1);
        assertEquals("alpha\n", new String(Files.readAllBytes(new File(game, "a.txt").toPath())));
        assertEquals("beta\n", new String(Files.readAllBytes(new File(game, "sub/b.txt").toPath())));
        assertEquals("gamma\n", new String(Files.readAllBytes(new File(sound, "c.txt").toPath())));
        // Start, then game's two files in percent, sound's one, and 100 once at the very end.
        assertEquals("[0, 0, 50, 0, 100]", reports.stream().map(report -> report.optInt("Progress")).toList().toString());
        assertEquals(0, reports.get(4).getInt("ErrorCode"));

        // A file that can't be written: its folder's place is taken by a file.
        assertTrue(BsPatchUtil.beginCopyAssets(9, new String[]{"sound"}, new String[]{new File(game, "a.txt").getPath()}));
        assertEquals(-1, end(9).getInt("ErrorCode"));

        // The listing is expected to be recursive, prefixed with the asset folder name, in this
        // order.
        JSONArray list = new JSONArray(AssetsMgr.GetAssetsFileListJson(activity, "game"));
        assertEquals(2, list.length());
        assertEquals("game/a.txt", list.getString(0));
        assertEquals("game/sub/b.txt", list.getString(1));
    }
}
