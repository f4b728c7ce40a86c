/*
 * Translates bibliographic three-letter language codes to their terminology forms through a chain
 * of case-insensitive comparisons.
 */
package com.peldavo.nplayer.utils;

public class LocaleHelper {
	//maps ISO 639-2/B language codes to their ISO 639-2/T equivalents
	public static String isoBCodeToTCode(String isoB) {
		// isoB must be non-null. Matches ignore case, but the results are lowercase literals, so
		// GER gives deu.
		if (isoB.equalsIgnoreCase("alb")) return "sqi";
		if (isoB.equalsIgnoreCase("arm")) return "hye";
		if (isoB.equalsIgnoreCase("tib")) return "bod";
		if (isoB.equalsIgnoreCase("bur")) return "mya";
		if (isoB.equalsIgnoreCase("cze")) return "ces";
		if (isoB.equalsIgnoreCase("chi")) return "zho";
		if (isoB.equalsIgnoreCase("wel")) return "cym";
		if (isoB.equalsIgnoreCase("cze")) return "ces";
		if (isoB.equalsIgnoreCase("ger")) return "deu";
		if (isoB.equalsIgnoreCase("dut")) return "nld";
		if (isoB.equalsIgnoreCase("gre")) return "ell";
		if (isoB.equalsIgnoreCase("baq")) return "eus";
		if (isoB.equalsIgnoreCase("per")) return "fas";
		if (isoB.equalsIgnoreCase("fre")) return "fra";
		if (isoB.equalsIgnoreCase("geo")) return "kat";
		if (isoB.equalsIgnoreCase("ice")) return "isl";
		if (isoB.equalsIgnoreCase("mac")) return "mkd";
		if (isoB.equalsIgnoreCase("mao")) return "mri";
		if (isoB.equalsIgnoreCase("may")) return "msa";
		if (isoB.equalsIgnoreCase("rum")) return "ron";
		if (isoB.equalsIgnoreCase("slo")) return "slk";
		// Codes not listed, including ones whose two forms are the same, come back unchanged with
		// their original case, so ENG stays ENG.
		return isoB;
	}

}
