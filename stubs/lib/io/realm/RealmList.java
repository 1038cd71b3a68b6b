// Stand-in for Realm (io.realm): a to-many link, kept as a plain list; see README.
package io.realm;

public class RealmList<E> extends java.util.ArrayList<E> {}
