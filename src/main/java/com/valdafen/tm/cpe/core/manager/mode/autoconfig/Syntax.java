/*
 * Holds a validation template and turns it into a DataType validator. The constructor keeps the
 * text before the first "-" as the type name. buildDataType looks that name up in a static table
 * of DataType classes, creates an instance reflectively and gives it the full template. toString,
 * toXmlString and validate all delegate to that instance, so buildDataType must succeed before any
 * of them is called.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataType;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeBase64Range;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeBoolean;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeDateTime;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeIPAddress;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeStringEnu;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeStringLen;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnSupportedException;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnsignedInt;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnsignedIntRange;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypebase64;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeintRange;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypelistString;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.MACAddress;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class Syntax {

    public final static String VALIDATE_TYPE_STRING = "string";

    public final static String VALIDATE_TYPE_BOOLEAN = "boolean";

    public final static String VALIDATE_TYPE_DATETIME = "dateTime";

    public final static String VALIDATE_TYPE_UNSIGNEDINT = "unsignedInt";

    public final static String VALIDATE_TYPE_BASE64 = "base64";

    public final static String VALIDATE_TYPE_STRING_SIZE = "string_size";

    public final static String VALIDATE_TYPE_STRING_ENU = "string_enu";

    public final static String VALIDATE_TYPE_UNSIGNEDINT_RANGE = "unsignedInt_range";

    public final static String VALIDATE_TYPE_INT_RANGE = "int_range";

    public final static String VALIDATE_TYPE_BASE64_RANGE = "base64_range";

    public final static String VALIDATE_TYPE_LIST_SIZE = "list_size";

    public final static String VALIDATE_TYPE_BASE64_IPADDRESS = "IPAddress";

    public final static String VALIDATE_TYPE_BASE64_MACADDRESS = "MACAddress";

    private String template;

    private String type;

    /**
     * Null until buildDataType succeeds.
     */
    private DataType dataType;

    private JrmLogger logger = JrmLoggerFactory.getInstance(Syntax.class);

    /**
     * Shared lookup from type name to DataType class, filled once when the class loads. Both
     * "string" and "string_size" map to DataTypeStringLen.
     */
    private static Map<String, Class<?>> validateTypeMapping = new HashMap<String, Class<?>>();

    static {
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_STRING, DataTypeStringLen.class);
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_BOOLEAN, DataTypeBoolean.class);
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_DATETIME, DataTypeDateTime.class);
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_UNSIGNEDINT, DataTypeUnsignedInt.class);
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_BASE64, DataTypebase64.class);
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_STRING_SIZE, DataTypeStringLen.class);
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_STRING_ENU, DataTypeStringEnu.class);
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_UNSIGNEDINT_RANGE, DataTypeUnsignedIntRange.class);
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_INT_RANGE, DataTypeintRange.class);
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_BASE64_RANGE, DataTypeBase64Range.class);
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_LIST_SIZE, DataTypelistString.class);
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_BASE64_IPADDRESS, DataTypeIPAddress.class);
        validateTypeMapping.put(Syntax.VALIDATE_TYPE_BASE64_MACADDRESS, MACAddress.class);
    }

    /**
     * <p>XML校验模版
     *
     * @param template
     */
    public Syntax(String template) {
        this.template = template;
        // A null or empty template leaves type null, which buildDataType later rejects.
        if (this.template != null && !"".equals(this.template)) {
            // For "unsignedInt_range-1,100-" the split gives ["unsignedInt_range", "1,100"]
            // because trailing empty strings are dropped, so type becomes "unsignedInt_range".
            // Names are case-sensitive, so "String_size" finds no entry.
            String[] tlv = this.template.split("-");
            if (tlv != null && tlv.length >= 1) {
                this.type = tlv[0];
            }
        }

    }

    @Override
    public String toString() {

        // Delegates to the built DataType; before buildDataType has run, this throws
        // NullPointerException.
        return dataType.toXmlString();
    }

    /**
     * 获取 templte
     *
     * @return templte
     */
    public String getTemplate() {
        return template;
    }

    /**
     * <p>构建具体的校验模型
     */
    public void buildDataType() throws DataTypeUnSupportedException {
        try {

            // Rejects a null type and any name missing from the table, such as "int", or "" from a
            // template that starts with "-".
            if (type == null || validateTypeMapping.get(type) == null) {
                logger.error("The type not support!");
                throw new DataTypeUnSupportedException(DataTypeUnSupportedException.CODE_ERROR_NO_DATATYPE);
            }
            // Class.newInstance needs an accessible no-argument constructor. Each call makes a
            // fresh instance and replaces any earlier one.
            dataType = (DataType) validateTypeMapping.get(type).newInstance();
            // The DataType receives the full template, arguments included, not just the type name.
            dataType.setTemplate(template);
        } catch (InstantiationException e) {

            // Both reflection failures map to the same instance-error code, and the original
            // exception is not kept.
            throw new DataTypeUnSupportedException(DataTypeUnSupportedException.CODE_ERROR_INSTANCE_DATATYPE);
        } catch (IllegalAccessException e) {

            throw new DataTypeUnSupportedException(DataTypeUnSupportedException.CODE_ERROR_INSTANCE_DATATYPE);
        }

    }

    public String toXmlString() {

        return dataType.toXmlString();
    }

    /**
     * <p>是否有效
     *
     * @throws SyntaxException
     */
    public boolean validate(String xmlValue) throws SyntaxException {

        // The result and any SyntaxException come from the DataType made by buildDataType.
        return dataType.validate(xmlValue);
    }

    /**
     * 获取 dataType
     *
     * @return dataType
     */
    public DataType getDataType() {
        return dataType;
    }
}
