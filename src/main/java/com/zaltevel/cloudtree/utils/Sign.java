/*
 * Builds a request signature: parameters are copied into a key-sorted map, joined as "k=v&" pairs,
 * followed by "key=" and the app key, then hashed with MD5Util and upper-cased.
 */
package com.zaltevel.cloudtree.utils;

import android.content.Context;
import android.util.Log;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 签名SIGN。<br>
 * 
 */
public class Sign {
	/**
	 * 获取签名SIGN
	 * 
	 * @param map
	 *            除过SIGN这个参数，其他参数应该和提交到服务器的Map相同
	 * @param appkey
	 *            密钥key，为null时使用已保存的key
	 * @return 大写的MD5签名
	 */
	public static String getSignCode(Context context, Map map, String appkey) {
		// Ascending String.compareTo order, so {b=2, a=1} with key K becomes "a=1&b=2&key=K"
		// before hashing.
		Map<String, String> mapOrderby = new TreeMap<String, String>(
				new Comparator<String>() {
					public int compare(String obj1, String obj2) {
						// 升序排序
						return obj1.compareTo(obj2);
					}
				});

		Set entrys = map.keySet();
		for (Iterator iter = entrys.iterator(); iter.hasNext();) {
			Object key = iter.next();
			// Values become text here, so a null value is written as "null"; keys with equal
			// toString collapse to one entry.
			String value = map.get(key) + "";
			mapOrderby.put(key.toString(), value.toString());
		}

		String sign = "";
		if (appkey == null) {
			SharePreferencesUser spu = new SharePreferencesUser(context);
			// With no appkey argument the stored key is used, which is "" if none was saved or
			// after clearUserInfo.
			sign = mapToString(mapOrderby) + "key=" + spu.getAppKey();
		} else {
			sign = mapToString(mapOrderby) + "key=" + appkey;
		}

		String md5str = MD5Util.MD5(sign);

		md5str = md5str.toUpperCase();

		Log.e("SIGN : ", md5str);
		return md5str;
	}

	public static String mapToString(Map map) {
		String stringResult = "";
		Set set = map.keySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Object obj = it.next();
			Object value = map.get(obj);
			if (value == null) {
				value = "";
			}
			if (value != null) {
				// Keys and values are trimmed, and every pair, including the last, ends with "&".
				stringResult += (obj.toString().trim() + "=" + value.toString()
						.trim()) + "&";
			}
		}

		System.out.println("mapToString:  " + stringResult);
		return stringResult;
	}
}
