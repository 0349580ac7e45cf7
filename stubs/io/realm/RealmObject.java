// Stand-in for the Realm database library: base class of stored models.
package io.realm;

public abstract class RealmObject {
}
