/*
 * Reads /proc/cpuinfo by running cat as a child process and takes the first BogoMIPS figure in
 * that text as a float. NaN stands for an unknown value whenever the read or the parse yields
 * nothing.
 */
package com.selnetro.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BogoMips {
	
	private static final float NAN = Float.NaN;

	/**
	 * Reads the system's cpuinfo and tries to find the bogomips.
	 * 
	 * @return Float NaN if no bogomips value could be found (NaN for unknown performance).
	 */

	public static float getAsFloat() {
		// Case-insensitive and multiline, so a line such as "bogomips : 38.40" anywhere in the
		// text matches, and group 1 captures only the number.
		Pattern p = Pattern.compile("BogoMIPS\\s*:\\s*(\\d+(\\.\\d+)?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher m = p.matcher(readCPUinfo());

		if (m.find()) {
			try {
				return Float.parseFloat(m.group(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Also reached when readCPUinfo caught an IOException and returned its initial empty
		// result, since nothing can then match.
		return NAN;

	}

	public static String readCPUinfo() {
		String result = "";
		InputStream is = null;
		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			ProcessBuilder pb = new ProcessBuilder(args);
			Process process = pb.start();
			is = process.getInputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				System.out.println(new String(buffer, 0, count));
				result = result + new String(buffer, 0, count);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
	
}
