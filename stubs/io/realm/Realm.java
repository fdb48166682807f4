// Small replacement of the Realm API (io.realm) written for this app: an object store whose tables are kept in memory and in an encrypted file of the app's files directory; each model is read and written through its generated io.realm.<Model>RealmProxy.
package io.realm;

import com.solvira.timberbrowser.browser.realm.AdBlockVersion;
import com.solvira.timberbrowser.browser.realm.CSS_Common;
import com.solvira.timberbrowser.browser.realm.CSS_Site;
import com.solvira.timberbrowser.browser.realm.CSS_Site_Exception;
import com.solvira.timberbrowser.browser.realm.Hosts;
import com.solvira.timberbrowser.browser.realm.Sites;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    /** The schema: the app's models. */
    private static final List<Class<? extends RealmObject>> MODELS = Arrays.asList(Hosts.class, CSS_Site.class,
            CSS_Common.class, CSS_Site_Exception.class, AdBlockVersion.class, Sites.class);

    /** A file open in this process, shared by the instances on it. */
    private static final class OpenFile {
        final ImplicitTransaction transaction;
        final byte[] key;
        int count;

        OpenFile(ImplicitTransaction transaction, byte[] key) {
            this.transaction = transaction;
            this.key = key;
        }
    }
    private static final Map<String, OpenFile> openFiles = new HashMap<String, OpenFile>();

    private final RealmConfiguration configuration;
    private ImplicitTransaction transaction;
    private boolean inTransaction;
    /** The column indices of each model, for the proxies. */
    ColumnIndices columnIndices;

    private Realm(RealmConfiguration configuration, ImplicitTransaction transaction) {
        this.configuration = configuration;
        this.transaction = transaction;
    }

    /**
     * Opens the file, creating the tables when it is new, or running the migration when its schema
     * version differs from the configuration's; then checks each table against its model. Throws
     * IllegalArgumentException for a wrong key, RealmMigrationNeededException for a table that
     * does not match.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        String path = configuration.getPath();
        OpenFile file;
        synchronized (openFiles) {
            file = openFiles.get(path);
            if (file == null) {
                file = new OpenFile(new ImplicitTransaction(path, configuration.getEncryptionKey()), configuration.getEncryptionKey());
                openFiles.put(path, file);
            } else if (!Arrays.equals(file.key, configuration.getEncryptionKey())) {
                throw new IllegalArgumentException("Wrong key used to decrypt Realm file " + path);
            }
            file.count++;
        }
        // Each call makes a new instance, unlike Realm, which hands out one reference-counted
        // instance per thread and configuration.
        Realm realm = new Realm(configuration, file.transaction);
        try {
            realm.initialize();
        } catch (RuntimeException e) {
            realm.close();
            throw e;
        }
        return realm;
    }

    private void initialize() {
        long version = transaction.getVersion();
        long schemaVersion = configuration.getSchemaVersion();
        if (version != schemaVersion) {
            // A file whose version is above the configuration's goes down the same path as an
            // older one, while Realm refuses it with IllegalArgumentException.
            if (version != -1 && configuration.getMigration() == null) {
                throw new RealmMigrationNeededException(getPath(), "Realm on disk need to migrate from v" + version + " to v" + schemaVersion);
            }
            beginTransaction();
            if (version == -1) {
                for (Class<? extends RealmObject> model : MODELS) {
                    callProxy(model, "initTable", new Class<?>[]{ImplicitTransaction.class}, transaction);
                }
            } else {
                configuration.getMigration().migrate(this, version, schemaVersion);
            }
            transaction.setVersion(schemaVersion);
            commitTransaction();
        }
        ColumnIndices columnIndices = new ColumnIndices();
        for (Class<? extends RealmObject> model : MODELS) {
            columnIndices.put(model, (ColumnInfo) callProxy(model, "validateTable", new Class<?>[]{ImplicitTransaction.class}, transaction));
        }
        this.columnIndices = columnIndices;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public boolean isClosed() {
        return transaction == null;
    }

    /** Closing inside a transaction drops its changes. */
    public void close() {
        if (transaction == null) return;
        if (inTransaction) {
            inTransaction = false;
            transaction.rollbackAndContinueAsRead();
        }
        synchronized (openFiles) {
            if (--openFiles.get(getPath()).count == 0) openFiles.remove(getPath());
        }
        transaction = null;
    }

    void checkIfValid() {
        // This only checks for close, unlike Realm, which also throws IllegalStateException when
        // an instance is used from a thread other than the one that opened it.
        if (transaction == null) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    /** Waits while another thread writes. */
    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) throw new IllegalStateException("Nested transactions are not allowed.");
        transaction.promoteToWrite();
        inTransaction = true;
    }

    /** Writes the file. */
    public void commitTransaction() {
        checkIfValid();
        if (!inTransaction) throw new IllegalStateException("Not in a transaction.");
        inTransaction = false;
        transaction.commitAndContinueAsRead();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    /** A new row of defaults; for a model with a primary key the default key must be free. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        return get(clazz, getTable(clazz).addEmptyRow());
    }

    /** A new row with this primary key, refused when the key is taken. */
    <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        return get(clazz, getTable(clazz).addEmptyRowWithPrimaryKey(primaryKeyValue));
    }

    /** Updates the row holding the object's primary key, or adds one. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        Class<E> clazz = (Class<E>) (object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass());
        if (getTable(clazz).getPrimaryKey() == Table.NO_PRIMARY_KEY) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key, so it cannot be updated.");
        }
        return clazz.cast(callProxy(clazz, "copyOrUpdate", new Class<?>[]{Realm.class, clazz, boolean.class, Map.class},
                this, object, true, new HashMap<RealmObject, RealmObjectProxy>()));
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        return transaction.getTable("class_" + clazz.getSimpleName());
    }

    /** The proxy bound to a row. */
    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        E object;
        try {
            object = clazz.cast(proxyClass(clazz).getDeclaredConstructor(ColumnInfo.class).newInstance(columnIndices.getColumnInfo(clazz)));
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        object.realm = this;
        object.row = getTable(clazz).getUncheckedRow(rowIndex);
        return object;
    }

    private static Class<?> proxyClass(Class<?> model) throws ClassNotFoundException {
        return Class.forName("io.realm." + model.getSimpleName() + "RealmProxy");
    }

    /** Calls a static method of the model's proxy; what it throws is thrown on. */
    private static Object callProxy(Class<?> model, String name, Class<?>[] parameterTypes, Object... arguments) {
        try {
            return proxyClass(model).getMethod(name, parameterTypes).invoke(null, arguments);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
