package smartdata.com.elock.dataObject;

/**
 * The type Delete shared code.
 */
public class DeleteSharedCode {

    /**
     * Instantiates a new Delete shared code.
     */
    public DeleteSharedCode()
    {

    }


    /**
     * Package-private and 0 until setAccess_code_id runs; callers outside this package reach it
     * only through the accessors.
     */
    int access_code_id;

    /**
     * Gets access code id.
     *
     * @return the access code id
     */
    public int getAccess_code_id() {
        return this.access_code_id;
    }

    /**
     * Sets access code id.
     *
     * @param access_code_id the access code id
     */
    public void setAccess_code_id(int access_code_id) {
        this.access_code_id = access_code_id;
    }



}
