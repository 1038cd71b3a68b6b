// Stand-in for Realm (io.realm.annotations): back links, filled with the objects whose named field holds this one; see README.
package io.realm.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface LinkingObjects { String value(); }
