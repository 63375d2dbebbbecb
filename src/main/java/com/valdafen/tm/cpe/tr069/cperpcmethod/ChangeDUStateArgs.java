/*
 * A plain data holder that a request parser fills and that the code carrying out the operations
 * reads. OperationStruct and its subclasses are inner classes, not static ones, so every operation
 * holds a reference to the ChangeDUStateArgs that created it. A consumer tells the kinds of
 * operation apart with instanceof and casts to reach the URL and version getters.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

/**
 * Holds the values parsed from a ChangeDUState request: its CommandKey and one operation per
 * Operations element. The operations are inner classes, built with args.new InstallOpStruct().
 */
public class ChangeDUStateArgs implements CpeRpcMethodRequestArgs {

    /**
     * The ID and CommandKey start as empty strings rather than null, so a request without them
     * still yields text.
     */
    private String mId = "";
    private String mCommandKey = "";
    /**
     * Null until setOperations is called. The array is stored and returned as given, with no copy,
     * so a change made by either side is seen by both.
     */
    private OperationStruct[] mOperations;

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getCommandKey() {
        return mCommandKey;
    }

    public void setCommandKey(String commandKey) {
        this.mCommandKey = commandKey;
    }

    public OperationStruct[] getOperations() {
        return mOperations;
    }

    public void setOperations(OperationStruct[] operations) {
        this.mOperations = operations;
    }

    /** An operation on a deployment unit, named by its UUID. */
    public abstract class OperationStruct {
        /**
         * Left null unless a parser sets it; nothing here checks that a UUID was given.
         */
        private String mUUID;

        public String getUUID() {
            return mUUID;
        }

        public void setUUID(String uuid) {
            this.mUUID = uuid;
        }
    }

    /** Installs a deployment unit from a URL. */
    public class InstallOpStruct extends OperationStruct {
        /**
         * Null until setURL is called; the class does not check that the value is a URL.
         */
        private String mURL;
        private String mUsername;
        private String mPassword;
        private String mExecutionEnvRef;

        public String getURL() {
            return mURL;
        }

        public void setURL(String url) {
            this.mURL = url;
        }

        public void setUsername(String username) {
            this.mUsername = username;
        }

        public void setPassword(String password) {
            this.mPassword = password;
        }

        public void setExecutionEnvRef(String executionEnvRef) {
            this.mExecutionEnvRef = executionEnvRef;
        }
    }

    /** Updates a deployment unit to a version from a URL. */
    public class UpdateOpStruct extends OperationStruct {
        private String mVersion;
        private String mURL;
        private String mUsername;
        private String mPassword;

        public String getVersion() {
            return mVersion;
        }

        public void setVersion(String version) {
            this.mVersion = version;
        }

        public String getURL() {
            return mURL;
        }

        public void setURL(String url) {
            this.mURL = url;
        }

        public void setUsername(String username) {
            this.mUsername = username;
        }

        public void setPassword(String password) {
            this.mPassword = password;
        }
    }

    /** Uninstalls a version of a deployment unit. */
    public class UninstallOpStruct extends OperationStruct {
        /**
         * An uninstall carries a version but no URL, so a consumer handling it works from the UUID
         * and the version.
         */
        private String mVersion;
        private String mExecutionEnvRef;

        public String getVersion() {
            return mVersion;
        }

        public void setVersion(String version) {
            this.mVersion = version;
        }

        public void setExecutionEnvRef(String executionEnvRef) {
            this.mExecutionEnvRef = executionEnvRef;
        }
    }
}
