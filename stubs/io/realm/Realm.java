// Small replacement of the Realm API (io.realm) written for this app.
package io.realm;

public class Realm {
    private final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public String getPath() {
        return configuration.getPath();
    }

    public void close() {
    }
}
