/*
 * Copies readable bean properties of simple types into a map, turning byte arrays into MIME Base64
 * text, and copies map entries back into a bean through Commons BeanUtils; the two Base64 helpers
 * convert between byte arrays and that text.
 */
package com.zaldetor.core.common.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.util.Currency;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

import java.util.Base64;

public class BeanUtil {

	private static Logger log = Logger.getLogger(BeanUtil.class);

	// 将bean 中的信息copy到 Map中去
	public static void copyProperties(Map map, Object bean) throws Exception {
		// Introspection also reports the inherited "class" property, which isProTypeSimple
		// rejects, so it never reaches the map; null values and properties without a getter are
		// left out too.
		BeanInfo targetbean = Introspector.getBeanInfo(bean.getClass());
		PropertyDescriptor[] propertyDescriptors = targetbean
				.getPropertyDescriptors();
		if (propertyDescriptors != null) {
			// 循环
			for (int i = 0; i < propertyDescriptors.length; i++) {
				PropertyDescriptor pro = propertyDescriptors[i];
				if (isProTypeSimple(pro)) { // 若属性为简单属性
					// 通过属性描述器获取相应getter方法的代理
					Method readMethod = pro.getReadMethod();
					if (readMethod != null) {
						Object o = readMethod.invoke(bean);
						if (o != null) {
							if (isByteArray(pro)) {
								o = encryptFromByteArr((byte[]) o); // byte[] 转换为字符串
							}
							map.put(pro.getName(), o);
						}
					}
				} else {
					log.debug(pro.getPropertyType() + " 为非简单类型，不进行复制.");
				}
			}

		}
	}

	// 将map 中的信息copy到 bean中
	public static void copyProperties(Object bean, Map map) throws Exception {
		// Commons BeanUtils converts each map value to the matching property type and skips
		// entries with no writable property of that name.
		BeanUtils.copyProperties(bean, map);
	}

	public static String encryptFromByteArr(byte[] data) {

		// The MIME encoder wraps output into lines of at most 76 characters separated by CRLF, and
		// the MIME decoder in decryptToByteArr ignores those separators, so the two round-trip.
		Base64.Encoder b = Base64.getMimeEncoder();

		return b.encodeToString(data);
	}

	public static byte[] decryptToByteArr(String data) throws IOException {

		Base64.Decoder b = Base64.getMimeDecoder();

		return b.decode(data);
	}

	// 判断是否为byte数组
	private static boolean isByteArray(PropertyDescriptor property) {
		// "class [B" is what Class.toString returns for byte[].
		return property.getPropertyType().toString().equals("class [B");
	}

	// 判断是否为基本类型
	private static boolean isProTypeSimple(PropertyDescriptor property)
			throws Exception {
		Class<?> proType = property.getPropertyType();
		// Primitive Class objects print as their bare name, such as "int", so these strings match
		// by toString.
		String[] baseArray = new String[] { "class [B", "byte", "int", "short", "long",
				"char", "boolean", "float", "double" };
		for (String base : baseArray) {
			if (base.equals(proType.toString())) {
				return true;
			}
		}
		if (proType.equals(String.class))
			return true;
		if (proType.equals(Byte.class))
			return true;
		if (proType.equals(Integer.class))
			return true;
		if (proType.equals(Short.class))
			return true;
		if (proType.equals(Long.class))
			return true;
		if (proType.equals(BigInteger.class))
			return true;
		if (proType.equals(BigDecimal.class))
			return true;
		if (proType.equals(Boolean.class))
			return true;
		if (proType.equals(Character.class))
			return true;
		if (proType.equals(Currency.class))
			return true;
		if (proType.equals(Float.class))
			return true;
		if (proType.equals(Double.class))
			return true;
		if (proType.equals(Date.class))
			return true;
		if (proType.equals(java.sql.Date.class))
			return true;
		if (proType.equals(Time.class))
			return true;
		// Fallback for unlisted types: the result is true only if the type has a public static
		// TYPE field holding a non-primitive Class. Otherwise the caught exception, or a primitive
		// TYPE as in Void, leaves isprimitive true and the type is not simple; Class itself has no
		// TYPE field and is rejected this way.
		boolean isprimitive = true;
		try {
			isprimitive = ((Class<?>) proType.getField("TYPE")
					.get(null)).isPrimitive();
		} catch (Exception e) {
		}
		return !isprimitive;
	}
}
