/*
 * Checks small helpers one call at a time: permission results, the Korean initial-consonant
 * search, the speed dial's seeded rows, image downscaling, the usage-time text and error toasts.
 */
package com.solvira.timberbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.solvira.timberbrowser.browser.SpeedDialDBHelper;
import com.solvira.timberbrowser.menu.utils.Utils;
import com.solvira.timberbrowser.util.PermissionUtil;
import com.solvira.timberbrowser.util.SoundSearcher;
import com.solvira.timberbrowser.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * One grant passes, any denial fails, and an empty result array fails too.
     */
    @Test
    public void verifyPermissionsNeedsEveryGrantAndAtLeastOne() {
        assertTrue(PermissionUtil.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtil.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertFalse(PermissionUtil.verifyPermissions(new int[0]));
    }

    @Test
    public void matchStringMatchesKoreanInitialConsonants() {
        // ㄴㅇ matches 네이버's 네 and 이 by their initials; ㄷ does not start any syllable of it.
        assertTrue(SoundSearcher.matchString("\ub124\uc774\ubc84", "\u3134\u3147"));
        assertFalse(SoundSearcher.matchString("\ub124\uc774\ubc84", "\u3137"));
        // Latin text matches a plain substring, and a pattern longer than the text never matches.
        assertTrue(SoundSearcher.matchString("naver", "ave"));
        assertFalse(SoundSearcher.matchString("nav", "naver"));
    }

    @Test
    public void speedDialIsSeededWithThirteenSitesAndTheLastIndexMarker() {
        // open returns the helper itself; the rows read are the ones seeded when the database was
        // created.
        SpeedDialDBHelper helper = new SpeedDialDBHelper(RuntimeEnvironment.getApplication()).open();
        ArrayList<ContentValues> items = helper.getAllItems();
        helper.close();
        // Thirteen sites plus the LAST_INDEX_ITEM marker as the last row make 14.
        assertEquals(14, items.size());
        assertEquals("Naver", items.get(0).getAsString("title"));
        assertEquals(2130837871, (int) items.get(0).getAsInteger("icon"));
        assertEquals("CGV", items.get(11).getAsString("title"));
        assertEquals(SpeedDialDBHelper.LAST_INDEX_ITEM, items.get(13).getAsString("title"));
    }

    @Test
    public void decodeFileHalvesAnImageWhileItIsLargerThanTheSize() throws Exception {
        // With a size of 512, a 2000 px width halves to 1000 and then to 500, a factor of 4 that
        // takes the height from 100 to 25; 64 by 32 is within the size and comes back unchanged.
        assertEquals(Arrays.asList(500, 25), decodedSize(2000, 100));
        assertEquals(Arrays.asList(64, 32), decodedSize(64, 32));
    }

    private static List<Integer> decodedSize(int width, int height) throws Exception {
        // The image is written to a real PNG file, because decodeFile reads from a stream.
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream png = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (FileInputStream in = new FileInputStream(file)) {
            Bitmap bitmap = StringUtil.decodeFile(512, in);
            return Arrays.asList(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Test
    public void usingTimeSplitsMinutesAndShowErrorPicksTheCodesMessage() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // 135 minutes is shown as 2h 15m.
        assertEquals("2h 15m", Utils.getUsingTime(context, "135"));
        // A known code shows its own message, and an unknown code such as RESP_999 shows the
        // generic error text.
        Utils.showError(context, "RESP_003");
        assertEquals(context.getString(R.string.resp_003), ShadowToast.getTextOfLatestToast());
        Utils.showError(context, "RESP_999");
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
