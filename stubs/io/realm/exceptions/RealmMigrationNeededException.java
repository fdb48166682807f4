// Small replacement of the Realm API (io.realm.exceptions) written for this app: thrown when a Realm file's tables do not match the models.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String path, String detailMessage) {
        // Realm keeps the message as given and holds the path apart.
        super(detailMessage + " (" + path + ")");
    }
}
