package smartdata.com.elock.dataObject;

/**
 * Reply to login and register; data is the signed-in user.
 */
public class UserResponse extends BaseResponse {
    private User data;

    public User getData() {
        return data;
    }
}
