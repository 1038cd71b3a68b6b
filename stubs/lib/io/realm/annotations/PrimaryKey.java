// Stand-in for Realm (io.realm.annotations): marks the key that createObject sets and keeps unique; see README.
package io.realm.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface PrimaryKey {}
