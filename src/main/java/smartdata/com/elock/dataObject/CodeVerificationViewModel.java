package smartdata.com.elock.dataObject;

/**
 * Request body asking the server to e-mail a verification code.
 */
public class CodeVerificationViewModel {
    private String email;
    private boolean isProgressVisible;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProgressVisible(boolean progressVisible) {
        isProgressVisible = progressVisible;
    }
}
