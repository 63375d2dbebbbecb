/*
 * Keeps, for each message key, the time it was last recorded, stored as decimal text. isNeedShown
 * uses it to decide whether an interval has passed since then, and clearMap drops keys that are
 * not in the current job list. The map is the only instance state that is serialized.
 */
package com.valdafen.tm.cpe.ext;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Description:	缓存GoHome已执行的任务 <br />
 *
 */
public class ShownMessages implements Serializable {

	private static final String TAG = "ShownMessages";
	private static final long serialVersionUID = 1L;
	private Map<String, String> messages = new HashMap<String, String>();

	/**
	 * 在map中添加记录
	 * @param messageKey: map的Key
	 */
	public void putNewMessage(String messageKey, long currentTime){
		// Overwrites any earlier time for the same key.
		messages.put(messageKey, String.valueOf(currentTime));
	}

	/**
	 * 判断距上次记录是否已超过周期，需要再次显示
	 * @param messageKey:分类标志
	 * @return 是否需要显示
	 */
	public boolean isNeedShown(String messageKey, long interval, long currentTime){
		boolean showFlag = true;
		try {
			// For an unknown key, get returns null and parseLong throws. The exception is caught,
			// so showFlag stays true.
			long lastTime = Long.parseLong(messages.get(messageKey));
			Log.i(TAG, "======上次记录时间："+lastTime + "本次记录时间：" + currentTime + "           时间间隔:" + (currentTime - lastTime) + "      周期:" + interval);
			// Example: lastTime 1000 and interval 86400. At 50000 the difference is 49000, so the
			// result is false. At 90000 it is 89000, so the result is true and the key is removed.
			if (currentTime - lastTime <=  interval) {
				showFlag = false;
			}else{
				// With the key gone, later checks also return true until putNewMessage records it
				// again.
				messages.remove(messageKey);	//同时移除该Key
			}
		} catch (Exception e) {
			Log.e(TAG, ""+e.getMessage());
		}

		return showFlag;
	}

	/**
	 * 清除Map中不需要的Key值
	 * @param jobIds:合法Key值列表
	 */
	public void clearMap(List<String> jobIds){
		Map<String, String> tempMap = new HashMap<String, String>();
		for (int i = 0; i < jobIds.size(); i++) {
			// Job ids that have no recorded time are skipped, so the rebuilt map holds only keys
			// that are both listed and known.
			if (messages.get(jobIds.get(i)) != null) {
				tempMap.put(jobIds.get(i), messages.get(jobIds.get(i)));
			}
		}
		messages = tempMap;
	}

	/**
	 * 打印Map中所有缓存记录
	 */
	public void printCache(){
    	Set<?> set =  messages.entrySet();
    	Iterator<?> iterator = set.iterator();
    	while (iterator.hasNext()) {
    		// Unchecked cast: the map only ever holds String keys and values.
    		Map.Entry<String, String> dataEntry = (Map.Entry<String, String>) iterator.next();
    		System.out.println("缓存的GOHome消息：" + dataEntry.getKey() + ":" + dataEntry.getValue());
		}
	}
}
