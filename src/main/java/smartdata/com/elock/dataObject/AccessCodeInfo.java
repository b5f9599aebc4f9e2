/*
 * Serializable record of one access code: device string, shared name, secret code, and two int
 * fields, index and id. Each field has a plain getter and a setter that only assigns.
 */
package smartdata.com.elock.dataObject;

import java.io.Serializable;

/**
 * The type Access code info.
 */
public class AccessCodeInfo implements Serializable {

    private String device;
    private String shared_name;
    private String secretCode;
    /**
     * Both ints read 0 and the strings read null until their setters run.
     */
    private int index;
    private int id;

    public String getDevice() {
        return this.device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getShared_name() {
        return this.shared_name;
    }

    public void setShared_name(String shared_name) {
        this.shared_name = shared_name;
    }

    public String getSecretCode() {
        return this.secretCode;
    }

    public void setSecretCode(String secretCode) {
        this.secretCode = secretCode;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
