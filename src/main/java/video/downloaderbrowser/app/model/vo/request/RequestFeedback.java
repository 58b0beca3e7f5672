// Body of user/feedback: the text and the RSA-encrypted e-mail.
package video.downloaderbrowser.app.model.vo.request;

/**
 * Adds only content and email to what BaseRequest carries.
 */
public class RequestFeedback extends BaseRequest {
    private String content;
    /**
     * Holds the e-mail exactly as the caller sets it; this class encrypts nothing itself.
     */
    private String email;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
