/*
 * Finds the CPU name in /proc/cpuinfo: the value of the first line keyed Processor, model name or
 * Hardware, or an empty string when there is none.
 */
package com.duowan.lolvideo.utils;

import java.io.BufferedReader;
import java.io.FileReader;

public class CPUManager {

	/**
	 * 从 /proc/cpuinfo 读取CPU名称（第一个 "Processor"、"model name" 或 "Hardware" 行），读不到时为空串
	 */
	public static String getCpuName() {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = br.readLine()) != null) {
				// A limit of 2 splits at the first colon only, so colons inside the value survive;
				// lines without a colon are skipped.
				String[] kv = line.split(":", 2);
				String key = kv[0].trim();
				if (kv.length == 2 && ("Processor".equals(key) || "model name".equals(key) || "Hardware".equals(key))) {
					return kv[1].trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		return "";
	}
}
