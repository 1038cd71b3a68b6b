// Stand-in for Realm (io.realm): base class of the stored models; see README.
package io.realm;

public abstract class RealmObject {
    public void deleteFromRealm() { Realm.rows(getClass()).remove(this); }
}
