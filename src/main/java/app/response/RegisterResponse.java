package app.response;

/**
 * register.php: status "1" gives the session token and expiry, otherwise a message.
 */
public class RegisterResponse {
    private String status;
    private String message;
    private String token;
    private String expire;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getExpire() {
        return expire;
    }
}
