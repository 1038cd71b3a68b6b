// Stand-in for Realm (io.realm): called after each commit, and once when async results are ready; see README.
package io.realm;

public interface RealmChangeListener<T> { void onChange(T t); }
