package app.response;

/**
 * maintenance.php: status "1" means the service is under maintenance, with a notice to show.
 */
public class MultiValidationResponse {
    private String status;
    private String title;
    private String description;
    private String url;

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
