package smartdata.com.elock.dataObject;

/**
 * Reply to sendEmail; data holds the code that was e-mailed.
 */
public class EmailVerification extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String verification_code;

        public String getVerification_code() {
            return verification_code;
        }
    }
}
