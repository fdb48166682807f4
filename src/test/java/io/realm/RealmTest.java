/*
 * Tests of Realm as the app configures it for its blocked-host and site tables: an encrypted
 * "hosts.realm" file at schema version 1 with the app's Migration. They check that primary keys
 * update a row instead of duplicating it, and that results die when the Realm closes. They also
 * check that only committed data survives a reopen, that the file is unreadable without the same
 * key, and that a table that no longer matches its model asks for a migration.
 */
package io.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.solvira.timberbrowser.browser.realm.Hosts;
import com.solvira.timberbrowser.browser.realm.Migration;
import com.solvira.timberbrowser.browser.realm.Sites;

import io.realm.exceptions.RealmMigrationNeededException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RealmTest {

    /**
     * Every call uses the same file name, version and migration, so calls differ only in the key.
     * Realm requires a 64-byte key, here every byte set to keyByte, so open(1) and open(2) give
     * two different keys for the same file.
     */
    private static Realm open(int keyByte) {
        byte[] key = new byte[64];
        Arrays.fill(key, (byte) keyByte);
        return Realm.getInstance(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                .name("hosts.realm").schemaVersion(1).migration(new Migration()).encryptionKey(key).build());
    }

    private static Sites site(String url, String flag, int type) {
        Sites site = new Sites();
        site.setSite_url(url);
        site.setFlag(flag);
        site.setType(type);
        return site;
    }

    @Test
    public void primaryKeyUpdatesTheRowAndRefusesASecondOne() {
        Realm realm = open(1);
        realm.beginTransaction();
        Hosts hosts = new Hosts();
        hosts.setVal1("ads.example.com");
        hosts.setVal2("i");
        // The second copy has the same val1, so it updates the stored row in place. That leaves
        // one row whose val2 is now "x".
        realm.copyToRealmOrUpdate(hosts);
        hosts.setVal2("x");
        realm.copyToRealmOrUpdate(hosts);
        RealmResults<Hosts> all = realm.where(Hosts.class).findAll();
        assertEquals(1, all.size());
        assertEquals("x", all.get(0).getVal2());
        try {
            // A second object with a val1 that is already stored is refused, whether the key is
            // given at creation or set afterwards.
            realm.createObject(Hosts.class, "ads.example.com");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            realm.createObject(Hosts.class).setVal1("ads.example.com");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        realm.commitTransaction();
        realm.close();
        // Results read after their Realm is closed throw IllegalStateException.
        try {
            all.get(0);
            fail();
        } catch (IllegalStateException closed) {
        }
    }

    @Test
    public void dataSurvivesAReopenEncryptedAndOnlyWithItsKey() throws Exception {
        Realm realm = open(1);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(site("news1.kr", "white", 0));
        realm.commitTransaction();
        // Closing inside a transaction drops its changes.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(site("dropped.kr", "white", 0));
        // The Realm is closed with this transaction still open.
        realm.close();

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hosts.realm");
        // ISO-8859-1 maps every byte to one character, so any file content can be searched. The
        // committed URL must not appear in plain text.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("news1.kr"));
        realm = open(1);
        RealmResults<Sites> sites = realm.where(Sites.class).findAll();
        // Only the committed site is found, not the one from the dropped transaction.
        assertEquals(1, sites.size());
        assertEquals("white", sites.get(0).getFlag());
        realm.close();
        try {
            // Opening the same file with a different key is refused with IllegalArgumentException.
            open(2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aTableUnlikeItsModelNeedsMigration() {
        Realm realm = open(1);
        realm.beginTransaction();
        // An extra column makes the stored table differ from the Hosts model. The reopen keeps
        // schema version 1, so Realm demands a migration.
        realm.getTable(Hosts.class).addColumn(RealmFieldType.STRING, "extra", true);
        realm.commitTransaction();
        realm.close();
        try {
            open(1);
            fail();
        } catch (RealmMigrationNeededException expected) {
        }
    }
}
