/*
 * Filter that allows every id, including null, without looking at it.
 */
package app.platform.device;

public class AcceptAllFilter implements Filter {
    public AcceptAllFilter() {
    }

    @Override
    public boolean isAllowed(String id) {
        return true;
    }
}
