// Small replacement of the Realm API (io.realm.internal) written for this app: the tables of one Realm file, held in memory while the file is open and written back, encrypted, on each commit.
package io.realm.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The file holds the schema version and the serialized tables. With a 64-byte key it is encrypted
 * with AES-256 (first half of the key) and signed with HMAC-SHA256 (second half): the file is
 * [MAC 32 bytes][IV 16 bytes][ciphertext], and any other key fails the MAC check.
 */
public class ImplicitTransaction {
    private static final int MAC_LENGTH = 32;
    private static final int IV_LENGTH = 16;

    private final File file;
    private final byte[] key;
    private final ReentrantLock writeLock = new ReentrantLock();
    /**
     * Every thread on this file reads these same tables, so a writer's changes show before commit,
     * unlike Realm, where a reader sees the last committed version.
     */
    private HashMap<String, Table> tables;
    /** -1 until the file is first written. */
    private long version;

    /** Throws IllegalArgumentException when the file cannot be read with this key. */
    public ImplicitTransaction(String path, byte[] key) {
        this.file = new File(path);
        this.key = key;
        load();
    }

    public String getPath() { return file.getAbsolutePath(); }
    public boolean hasTable(String name) { return tables.containsKey(name); }
    public long getVersion() { return version; }

    /** Creates the table when it is missing, which needs a write transaction. */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            if (!isInWriteTransaction()) throw new IllegalStateException("Table " + name + " can only be created inside a transaction.");
            table = new Table(this, name);
            tables.put(name, table);
        }
        return table;
    }

    public void setVersion(long version) {
        if (!isInWriteTransaction()) throw new IllegalStateException("The schema version can only be set inside a transaction.");
        this.version = version;
    }

    /** Only one thread writes at a time; others wait here. */
    public void promoteToWrite() {
        writeLock.lock();
    }

    public boolean isInWriteTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    public void commitAndContinueAsRead() {
        try {
            save();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + getPath(), e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt " + getPath(), e);
        } finally {
            writeLock.unlock();
        }
    }

    /** Drops the changes by reading the file again. */
    public void rollbackAndContinueAsRead() {
        try {
            load();
        } finally {
            writeLock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        tables = new HashMap<String, Table>();
        version = -1;
        if (!file.exists()) return;
        try {
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            if (key != null) {
                if (data.length < MAC_LENGTH + IV_LENGTH || !MessageDigest.isEqual(Arrays.copyOf(data, MAC_LENGTH), mac(data))) {
                    throw new IllegalArgumentException("Wrong key used to decrypt Realm file " + getPath());
                }
                data = cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, MAC_LENGTH, MAC_LENGTH + IV_LENGTH))
                        .doFinal(data, MAC_LENGTH + IV_LENGTH, data.length - MAC_LENGTH - IV_LENGTH);
            }
            ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(data));
            version = objects.readLong();
            tables = (HashMap<String, Table>) objects.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot read Realm file " + getPath(), e);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot decrypt Realm file " + getPath(), e);
        }
        for (Table table : tables.values()) table.transaction = this;
    }

    private void save() throws IOException, GeneralSecurityException {
        // The whole table map is serialized and the whole file is rewritten on each commit, in a
        // layout of this stub's own; Realm's storage engine writes only changed data in its own
        // file format.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream objects = new ObjectOutputStream(bytes);
        objects.writeLong(version);
        objects.writeObject(tables);
        objects.close();
        byte[] data = bytes.toByteArray();
        if (key != null) {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
            data = new byte[MAC_LENGTH + IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, data, MAC_LENGTH, IV_LENGTH);
            System.arraycopy(sealed, 0, data, MAC_LENGTH + IV_LENGTH, sealed.length);
            System.arraycopy(mac(data), 0, data, 0, MAC_LENGTH);
        }
        // Written beside the file and renamed over it, so a failed write leaves the old file.
        File temporary = new File(getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(temporary);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!temporary.renameTo(file)) throw new IOException("Cannot replace " + getPath());
    }

    private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 32, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /** HMAC of everything after the MAC itself. */
    private byte[] mac(byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, 32, 32, "HmacSHA256"));
        mac.update(data, MAC_LENGTH, data.length - MAC_LENGTH);
        return mac.doFinal();
    }
}
