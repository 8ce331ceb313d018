/*
 * Static helpers for emptiness tests, string splitting and trimming, copying between beans and
 * maps, and MIME Base64 conversion of byte arrays. split and removeLastToken rely on empty to drop
 * blank items or to leave blank input alone. copyProperties(Map, Object) introspects the bean and
 * keeps only properties that isProTypeSimple accepts and whose getter returns non-null. It turns
 * byte[] values into Base64 text through encryptFromByteArr, which decryptToByteArr reverses.
 */
package com.zaldetor.core.common.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

import java.util.Base64;

public class CommonUtil
{
	/**
	 * 判断指定对象是否为空。
	 * <ul>
	 * <li>判断对象对型，如String,Integer等。</li>
	 * <li>不同对型判断规则也不一样，如String对型，只要它的<code>trim()</code>为"",也为空。</li>
	 * </ul>
	 * @param obj
	 * @return boolean
	 */
	public static boolean empty(Object obj)
	{
		// Only the listed types can count as empty; a Long 0, an empty Set or an empty array all
		// return false.
		boolean resutl = false;
		if (obj == null)
		{
			resutl = true;
		}
		else if (obj instanceof String)
		{
			if (((String) obj).equals(""))
			{
				resutl = true;
			}
			else if (((String) obj).trim().equals(""))
			{
				resutl = true;
			}
		}
		else if (obj instanceof Integer)
		{
			// Only Integer zero counts as empty, so empty(0) is true while empty(0L) is false.
			if (new Integer(0).equals(obj))
			{
				resutl = true;
			}
		}
		else if (obj instanceof List)
		{
			if (((List) obj).isEmpty())
			{
				resutl = true;
			}
		}
		else if (obj instanceof Map)
		{
			if (((Map) obj).isEmpty())
			{
				resutl = true;
			}
		}
		return resutl;
	}
	
	/**
	 * 将字符串用各特定串切分成数组，空白项将被去掉。
	 * @param sequ 字符串
	 * @param token 分隔符
	 * @return 字符串数组
	 */
	public static String[] split(String sequ, String token)
	{
		String[] result;
		if (sequ == null)
		{
			result = new String[0];
		}
		else
		{
			// token is used as a regular expression, so characters such as '.' or '|' need
			// escaping; String.split already drops trailing empty items.
			String[] resultArray = sequ.trim().split(token.trim());
			if (empty(resultArray))
			{
				result = new String[0];
			}
			else if (resultArray.length == 0)
			{
				result = new String[0];
			}
			else
			{
				// Items are filtered but not trimmed: split(" a,,b ,") trims to "a,,b ,", splits
				// to ["a", "", "b "], and returns ["a", "b "]; whitespace-only items are dropped
				// as well.
				List<String> resultList = new ArrayList<String>();
				for (String var : resultArray)
				{
					if (!empty(var))
					{
						resultList.add(var);
					}
				}
				result = new String[resultList.size()];
				resultList.toArray(result);
			}
		}
		return result;
	}
	
	/**
	 * 字符串用默认分隔数切割：','
	 * @param sequ
	 * @return
	 */
	public static String[] split(String sequ)
	{
		return split(sequ, ",");
	}
	
	/**
	 * 去掉非空字符串的最后一个字符。
	 * @param str
	 * @return
	 */
	public static String removeLastToken(String str)
	{
		if (!empty(str))
		{
			// Drops exactly one character, so "a,b," becomes "a,b"; null and whitespace-only
			// strings are returned unchanged.
			String result = str.substring(0, str.length() - 1);
			str = result;
		}
		return str;
	}
	
	/**
	 * 将Bean中可读且为简单类型的非空属性复制到Map中，byte[]属性转为BASE64字符串。
	 * @param map 目标Map
	 * @param bean 源对象
	 * @throws Exception
	 */
	public static void copyProperties(Map map, Object bean) throws Exception
	{
		// Introspection also reports the read-only class property; its type Class has no TYPE
		// field, so isProTypeSimple rejects it and it is never copied.
		BeanInfo targetbean = Introspector.getBeanInfo(bean.getClass());
		PropertyDescriptor[] propertyDescriptors = targetbean.getPropertyDescriptors();
		if (propertyDescriptors != null)
		{
			for (int i = 0; i < propertyDescriptors.length; i++)
			{
				PropertyDescriptor pro = propertyDescriptors[i];
				if (isProTypeSimple(pro))
				{
					Method readMethod = pro.getReadMethod();
					if (readMethod != null)
					{
						Object o = readMethod.invoke(bean);
						if (null != o)
						{
							if (isByteArray(pro))
							{
								// Only byte[] values are converted, so the map holds Base64 text
								// for them and the getter's own object for every other accepted
								// type.
								o = encryptFromByteArr((byte[]) o);
							}
							map.put(pro.getName(), o);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Argument order sets the direction: here the entries of map are written into the bean's
	 * properties by BeanUtils, which converts values to the property types.
	 */
	public static void copyProperties(Object bean, Map map) throws Exception
	{
		BeanUtils.copyProperties(bean, map);
	}
	
	private static boolean isByteArray(PropertyDescriptor property)
	{
		// Class.toString gives "class [B" for byte[], so this matches only byte arrays.
		return property.getPropertyType().toString().equals("class [B");
	}
	
	/**
	 * 当前项目为基型
	 * @return
	 */
	public static boolean isProTypeSimple(PropertyDescriptor property) throws Exception
	{
		boolean result = false;
		// base
		Class proType = property.getPropertyType();
		// Primitive classes print their bare name, such as "int", so these entries match
		// primitives plus byte[].
		String[] baseArray = new String[] {"class [B", "byte", "int", "short", "long",
				"char", "boolean", "float", "double"};
		for (String base : baseArray)
		{
			if (base.equals(proType.toString()))
			{
				result = true;
				return result;
			}
		}
		if (proType.equals(java.lang.String.class))
		{
			result = true;
		}
		else if (proType.equals(java.lang.Byte.class))
		{
			result = true;
		}
		else if (proType.equals(java.lang.Integer.class))
		{
			result = true;
		}
		else if (proType.equals(java.lang.Short.class))
		{
			result = true;
		}
		else if (proType.equals(java.lang.Long.class))
		{
			result = true;
		}
		else if (proType.equals(java.math.BigInteger.class))
		{
			result = true;
		}
		else if (proType.equals(java.math.BigDecimal.class))
		{
			result = true;
		}
		else if (proType.equals(java.lang.Boolean.class))
		{
			result = true;
		}
		else if (proType.equals(java.lang.Character.class))
		{
			result = true;
		}
		else if (proType.equals(java.util.Currency.class))
		{
			result = true;
		}
		else if (proType.equals(java.lang.Float.class))
		{
			result = true;
		}
		else if (proType.equals(java.lang.Double.class))
		{
			result = true;
		}
		else if (proType.equals(java.util.Date.class))
		{
			result = true;
		}
		else if (proType.equals(java.sql.Date.class))
		{
			result = true;
		}
		else if (proType.equals(java.sql.Time.class))
		{
			result = true;
		}
		else
		{
			// For any other type, a public static TYPE field holding a non-primitive class makes
			// the result true; if the field is missing or is not a Class, the caught exception
			// leaves primitive true and the result false.
			boolean primitive = true;
			try
			{
				primitive = ((Class) proType.getField("TYPE").get(null))
						.isPrimitive();
			}
			catch (Exception e)
			{
			}
			result = !primitive;
		}
		return result;
	}
	
	/**
	 * 将指定BYTE数据存为BASE64编码
	 * @param data
	 * @return
	 */
	public static String encryptFromByteArr(byte[] data)
	{
		// The MIME encoder wraps its output in lines of 76 characters separated by CRLF.
		return Base64.getMimeEncoder().encodeToString(data);
	}
	
	/**
	 * BASE64转二进制。
	 * @return
	 */
	public static byte[] decryptToByteArr(String data) throws IOException
	{
		// The MIME decoder ignores characters outside the Base64 alphabet, such as those line
		// breaks.
		return Base64.getMimeDecoder().decode(data);
	}
}
