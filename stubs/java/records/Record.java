// Stand-in for a Crashlytics rollout record (R8-renamed internal).
package records;

public interface Record {

    String getId();

    Owner getOwner();

    /** Who the record belongs to. */
    interface Owner {

        String getName();
    }
}
