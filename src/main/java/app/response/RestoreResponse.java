package app.response;

/**
 * restore.php: status "1" gives back the activation code of this device, otherwise a message.
 */
public class RestoreResponse {
    private String status;
    private String message;
    private String code;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
