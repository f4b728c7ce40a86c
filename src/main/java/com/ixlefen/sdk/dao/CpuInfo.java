/*
 * Both fields are filled once in the constructor, which reads /proc/cpuinfo line by line and stops
 * at the first Features line.
 */
package com.ixlefen.sdk.dao;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's CPU as the download SDK asks about it: its main ABI (e.g. "arm64-v8a") and the
 * feature flags of /proc/cpuinfo ("Features" line, e.g. "fp asimd ... neon"), "" when unreadable.
 */
public class CpuInfo {
	public final String abi;
	public final String feature;

	public CpuInfo() {
		// SUPPORTED_ABIS lists the preferred ABI first; an empty array gives "".
		abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
		String features = "";
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				// colon > 0 skips lines with no key; the key match ignores case and spaces, so
				// "Features\t: neon" gives "neon".
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Features")) {
					features = line.substring(colon + 1).trim();
					break;
				}
			}
		} catch (IOException e) {
			features = "";
		}
		feature = features;
	}
}
