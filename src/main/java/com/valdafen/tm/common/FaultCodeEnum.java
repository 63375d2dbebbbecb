/*
 * Fault codes 9000 to 9009 as enum constants, each holding the number that ends its name.
 */
package com.valdafen.tm.common;

/**
 * 
 * <p>
 * DESCRIPTION: 错误码定义
 * </p>
 * 
 */
public enum FaultCodeEnum {

	/**
	 * 方法不支持
	 */
	method_notSupport_9000(9000),

	/**
	 * 拒绝请求
	 */
	request_denied_9001(9001),

	/**
	 * 内部错误
	 */
	internal_error_9002(9002),

	/**
	 * 非法参数
	 */
	invalid_arguments_9003(9003),

	/**
	 * 资源超出上限
	 */
	resources_exceeded_9004(9004),

	/**
	 * 非法参数名称（请检查参数名称与实际一致）
	 */
	invalid_parameter_name_9005(9005),

	/**
	 * 非法参数类型（\参数类型与模型配置不一致，反馈模型类型给服务器端）
	 */
	invalid_parameter_type_9006(9006),

	/**
	 * 参数值非法
	 */
	invalid_parameter_value_9007(9007),

	/**
	 * 参数不可写（参数为只读，不可写）
	 */
	attempt_to_set_a_non_writable_parameter_9008(9008),

	/**
	 * 通知请求错误（参数不支持主动通知）
	 */
	notification_request_rejected_9009(9009);
	private int value;

	private FaultCodeEnum(int value) {
		this.value = value;
	}

	/**
	 * Returns the numeric code, for example 9005 for invalid_parameter_name_9005, whereas
	 * ordinal() for that constant is 5.
	 */
	public int getValue() {
		return value;
	}
}
