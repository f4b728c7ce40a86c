/*
 * An immutable pair of a customer id and its option value, both set once by the constructor.
 */
package content;

/**
 * A customer (content provider) registered with the DRM library; an option above 0 turns on
 * study-progress (LMS) reports for its contents.
 */
public class CustomerInfo {
    private final String id;
    private final int option;

    public CustomerInfo(String id, int option) {
        this.id = id;
        this.option = option;
    }

    public String getId() { return id; }
    public int getOption() { return option; }
}
