/*
 * Declares an authorization check and the result codes an authorization attempt can report, with
 * AuthorizationData carrying one such code.
 */
package app.cache.transport;

public interface Authorization {
    boolean isAuthorized();

    public enum AuthorizationResult {
        SUCCESS,
        USER_REJECTED,
        REQUEST_TIMEOUT,
        NOT_AUTHORIZED,
        NO_AUTHORIZATION_RECORD,
        INVALID_AUTHORIZATION_RECORD,
        INVALID_NONCE,
        UNKNOWN_FAILURE,
        UNKNOWN_DEVICE,
    }

    /**
     * What ChannelFactory.authorize found; CymeRenTransport accepts the connection on SUCCESS.
     */
    public class AuthorizationData {
        /**
         * Left null until some code assigns one of the AuthorizationResult values.
         */
        public AuthorizationResult result;
    }
}
