// Stand-in for Realm (io.realm.exceptions): thrown on a duplicate primary key; see README.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String message) { super(message); }
}
