/*
 * Checked exception identified by an integer error code; getMessage looks the code up in a static
 * table filled once when the class loads, instead of returning the fixed text passed to the
 * superclass. Codes come in two groups: small local codes grouped by operation, and fault codes
 * taken from FaultCodeEnum.
 */
package com.valdafen.tm.cpe.core.manager;

import com.valdafen.tm.common.FaultCodeEnum;

import java.util.HashMap;
import java.util.Map;

public class AutoconfigManagerException extends Exception {

    private static final long serialVersionUID = 6609556463236758525L;

    /**
     * Passed to the superclass constructor, but getMessage is overridden, so this is not what
     * getMessage returns.
     */
    private static final String DES_ERROR_DEFAULT = "Autoconfig manager module error";

    /**
     * Stays 0 unless a constructor that takes a code is used.
     */
    private int errorCode;

    /**
     * Written only in the static block below and read by getMessage; a code with no entry gives a
     * null message.
     */
    private static Map<Integer, String> errors = new HashMap<Integer, String>();

    /**
     * Local codes run 1-7 for adding, 10-11 for updating, 20, 30 and 31 for removing, and 40-41
     * for saving.
     */
    public static final int CODE_ERROR_ADD_NODE = 1;

    public static final int CODE_ERROR_ADD_NODE_NO_NODE = 2;

    public static final int CODE_ERROR_ADD_NODE_EXIST = 3;

    public static final int CODE_ERROR_ADD_NODE_MAXENTRIES = 4;

    public static final int CODE_ERROR_ADD_NODE_SCHEMA_ERROR = 5;

    public static final int CODE_ERROR_ADD_NODE_VALIDATE_PARA = 6;

    public static final int CODE_ERROR_ADD_NODE_SAVE_DB = 7;

    public static final int CODE_ERROR_UPDATE_NODE = 10;

    public static final int CODE_ERROR_UPDATE_NODE_NO_NODE = 11;

    public static final int CODE_ERROR_REMOVE_NODE = 20;

    public static final int CODE_ERROR_REMOVE_NODE_NO_PATH = 30;

    public static final int CODE_ERROR_REMOVE_NODE_NO_EXIST = 31;

    public static final int CODE_ERROR_SAVE_NO_FILE = 40;

    public static final int CODE_ERROR_SAVE_WRITE_FILE = 41;

    /**
     * Has no entry in the table, so getMessage returns null for it.
     */
    public static final int CODE_NOT_COMPLETE_PATH = 51;

    /**
     * These take their numbers from FaultCodeEnum rather than fixed literals; each except the 9009
     * one gets a message in the static block.
     */
    public static final int INTERNAL_ERROR_9002 = FaultCodeEnum.internal_error_9002
            .getValue();

    public static final int INVALID_ARGUMENTS_9003 = FaultCodeEnum.invalid_arguments_9003
            .getValue();

    public static final int RESOURCES_EXCEEDED_9004 = FaultCodeEnum.resources_exceeded_9004
            .getValue();

    public static final int INVALID_PARAMETER_NAME_9005 = FaultCodeEnum.invalid_parameter_name_9005
            .getValue();

    public static final int INVALID_PARAMETER_VALUE_9007 = FaultCodeEnum.invalid_parameter_value_9007
            .getValue();

    public static final int NOTIFICATION_REQUEST_REJECTED_9009 = FaultCodeEnum.notification_request_rejected_9009
            .getValue();

    static {
        errors.put(CODE_ERROR_ADD_NODE, "Error occured when add node to tree!");
        errors.put(CODE_ERROR_ADD_NODE_NO_NODE,
                "No node or non ObjectNode have been specified!");
        errors.put(CODE_ERROR_ADD_NODE_EXIST,
                "The node that want to add have existed!");
        errors.put(CODE_ERROR_ADD_NODE_MAXENTRIES,
                "Can't add node maybe it doesn't a validate object type or maybe current entry number achieve to maxEntries!");
        errors.put(CODE_ERROR_ADD_NODE_SCHEMA_ERROR,
                "The schema file:jrm-date.xml doesn't exist or has error!");
        errors.put(CODE_ERROR_ADD_NODE_VALIDATE_PARA,
                "Can't add node because the the parameters inclued in this node have syntax error!");
        errors.put(CODE_ERROR_ADD_NODE_SAVE_DB,
                "Error occured when trying to save node to database");
        errors.put(CODE_ERROR_UPDATE_NODE, "Error occured when update node!");
        errors.put(CODE_ERROR_UPDATE_NODE_NO_NODE,
                "The node must be specified!");
        errors.put(CODE_ERROR_REMOVE_NODE, "Error occured when remove node!");
        errors.put(CODE_ERROR_REMOVE_NODE_NO_PATH,
                "The path must be specified!");
        errors.put(CODE_ERROR_REMOVE_NODE_NO_EXIST,
                "The node does't exist!");
        errors.put(CODE_ERROR_SAVE_NO_FILE, "Can't find the path to save!");
        errors.put(CODE_ERROR_SAVE_WRITE_FILE, "Can't write to the file!");
        errors.put(INTERNAL_ERROR_9002, "Internal error!");
        errors.put(INVALID_ARGUMENTS_9003, "Invalid argument error!");
        errors.put(RESOURCES_EXCEEDED_9004, "Resources exceeded!");
        errors.put(INVALID_PARAMETER_NAME_9005,
                "Invalid parameter name error!");
        errors.put(INVALID_PARAMETER_VALUE_9007,
                "Invalid parameter value error!");
    }

    /**
     * Leaves errorCode at 0, which has no table entry, so getMessage returns null.
     */
    public AutoconfigManagerException() {

    }

    public AutoconfigManagerException(int errorCode, Throwable cause) {
        super(DES_ERROR_DEFAULT, cause);
        this.errorCode = errorCode;
    }

    /**
     * Same as the two-argument form with a null cause.
     */
    public AutoconfigManagerException(int errorCode) {
        this(errorCode, null);
    }

    @Override
    public String getMessage() {
        // Example: code 3 returns the text about the node already existing; code 11 returns the
        // one saying the node must be specified.
        return errors.get(errorCode);
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
