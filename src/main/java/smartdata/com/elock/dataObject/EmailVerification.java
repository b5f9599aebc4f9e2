package smartdata.com.elock.dataObject;

/**
 * Reply to sendEmail: its status and message. The code itself goes only to the e-mail address.
 */
public class EmailVerification extends BaseResponse {
}
