/*
 * Holds several hundred public static message texts and the code that turns them into their final
 * form when the class is loaded. Most texts are built by running an XOR-encoded literal through
 * xorChars, and some come from a literal passed through resolveText or getString unchanged. Static
 * initialization runs in declaration order: every string field is assigned first, then
 * translatorClass and translator are set, and then the static block walks all declared fields by
 * reflection. That block replaces each String value with translator.textOf(fieldName,
 * currentValue). Callers later pass one of these texts to a translate overload, which fills its
 * {n} placeholders through java.text.MessageFormat.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

/**
 * There are no instance members, so callers only use the static fields and methods. The first
 * access to any of them runs the whole decode-and-translate initialization, and any failure there
 * makes the class unusable for the rest of the JVM's life.
 */
class Messages {
	/**
	 * Assigned before every other initializer, so the null-fallback branches at the translator
	 * setup and in the static block find it set and do not call loadClass during normal loading.
	 * The reflection loop reads this field but skips it because its value is a Class, not a
	 * String.
	 */
	static Class resourceClass = Messages.class;
	
	/**
	 * Decoded at load time. Its value is copied into CONFIG_VERSION two lines below, before any
	 * translation runs.
	 */
	public static String ROOT_VERSION = xorChars("");
	/**
	 * Holds a plain literal with no decoding step. It is still a non-final String field, so it is
	 * not inlined as a compile-time constant, and the static block replaces it with the text
	 * textOf returns under the key "SB_VERSION".
	 */
	public static String SB_VERSION = "";
	/**
	 * Concatenates ROOT_VERSION, one space and SB_VERSION at the moment this initializer runs,
	 * which is before the static block. Translating those two fields later does not change this
	 * value; this field is translated on its own under the key "CONFIG_VERSION". If this line
	 * moved above either source field, StringBuffer.append would receive null and embed the four
	 * characters "null".
	 */
	public static String CONFIG_VERSION = new StringBuffer().append(ROOT_VERSION).append(" ").append(SB_VERSION).toString();
    /**
     * From here on, each field's name string is the key the static block passes to textOf.
     * Renaming a field therefore changes which translation it receives, even when its decoded
     * default text stays the same.
     */
    public static String EXCEPTION_REJECTING_CALL = xorChars("");
    public static String OBJECT_EXPORT_BANNED = xorChars("");
    /**
     * Splitting an initializer over two lines has no effect on its value or on when it runs.
     */
    public static String OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED = 
		xorChars("");
	public static String NO_SPI_SOCKET_MANAGER = 
		xorChars("");
	public static String NO_SPI_DES = xorChars("");
	public static String NO_SPI_LICENSE = xorChars("");
	public static String NO_SPI_THREAD_MANAGER = 
		xorChars("");
	/**
	 * These license-related texts take the same path as their neighbours: decoded here, then
	 * replaced by field name in the static block.
	 */
	public static String NO_LICENSE = xorChars("");
	public static String BAD_LICENSE = xorChars("");
	public static String EXPIRED_LICENSE = 
		xorChars("");
    /**
     * Also used by the static block's catch clause. If translation fails partway, this field holds
     * either its decoded text or its translated text, depending on whether the loop had already
     * reached it.
     */
    public static String INTERNAL_ERROR_TRANSLATING = xorChars("");
    public static String RPC_LISTENER_STARTED = 
		xorChars("");
    public static String REM_OR_TS = xorChars("");
    public static String LOGGER_THREAD_DESC = xorChars("");
    public static String NATIVE_INIT_THREAD_DESC = 
		xorChars("");
    public static String PONG_THREAD_DESC = xorChars("");
    public static String CID_RH_THREAD_DESC = xorChars("");
    public static String RH_THREAD_DESC = xorChars("");

    /**
     * The numbered fields from _5L to _240L are looked up only by their exact field names. The
     * leading underscore and trailing L are part of each key, and nothing in this class orders or
     * indexes them by the number inside the name.
     */
    public static String _5L = 
		xorChars("");
    public static String _12L = 
		xorChars("");
    public static String _14L = 
		xorChars("");
    public static String _32L = 
		xorChars("");
    public static String _33L = xorChars("");
    public static String _58L = xorChars("");
    public static String _59L = xorChars("");
    public static String _64L = xorChars("");
    public static String _65L = xorChars("");
    public static String _67L = 
		xorChars("");
    public static String _68L = 
		xorChars("");
    public static String _69L = 
		xorChars("");
    public static String _70L = 
		xorChars("");
    public static String _71L = 
		xorChars("");
    public static String _86L = 
		xorChars("");
    public static String _89L = xorChars("");
    public static String _100L = 
		xorChars("");
    public static String _101L = 
		xorChars("");
    public static String _102L = 
		xorChars("");
    public static String _103L = 
		xorChars("");
    public static String _109L = 
		xorChars("");
    public static String _111L = 
		xorChars("");
    public static String _230L = 
		xorChars("");
    public static String _231L = xorChars("");
    public static String _232L = 
		xorChars("");
    public static String _233L = 
		xorChars("");
    public static String _234L = 
		xorChars("");
    public static String _240L = 
		xorChars("");

    /**
     * Gaps between the numbers in these names have no effect here: the reflection loop visits
     * whatever fields exist, with no expected sequence.
     */
    public static String _995L = 
		xorChars("");
    public static String _996L = 
		xorChars("");
    public static String _997L = xorChars("");
    public static String _998L = xorChars("");
    public static String _1001L = 
		xorChars("");

    /**
     * Each initializer must receive the XOR-encoded form of its text, because xorChars reverses
     * the encoding. Writing readable text here would store the XOR of that text instead.
     */
    public static String _1056L = 
		xorChars("");
    public static String _1057L = 
		xorChars("");
    public static String _1058L = xorChars("");
    public static String _1059L = 
		xorChars("");
    public static String _1060L = xorChars("");
    public static String _1061L = xorChars("");
    public static String _1062L = 
		xorChars("");
    public static String _1064L = xorChars("");
    public static String _1067L = xorChars("");
    public static String _1069L = 
		xorChars("");
    public static String _1070L = 
		xorChars("");
    public static String _1114L = xorChars("");
    public static String _1115L = xorChars("");
    public static String _1150L = xorChars("");
    public static String _1151L = 
		xorChars("");
    public static String _1152L = 
		xorChars("");
    public static String _1153L = xorChars("");
    public static String _1154L = 
		xorChars("");

    /**
     * Like every other String field, these are visited by the static block regardless of where
     * they sit in the file.
     */
    public static String _2202L = 
		xorChars("");
    public static String _2250L = 
		xorChars("");

    public static String _2401L = 
		xorChars("");
    public static String _2402L = 
		xorChars("");
    public static String _2404L = xorChars("");

    /**
     * This run follows the _2404L run in the file. Declaration order only changes the order in
     * which initializers execute, and that matters only when one initializer reads another field,
     * as CONFIG_VERSION does.
     */
    public static String _1200L = xorChars("");
    public static String _1201L = 
		xorChars("");
    public static String _1203L = xorChars("");
    public static String _1204L = 
		xorChars("");

    // Each constant is resolved through resolveText, declared elsewhere in this class
    public static String _1205L = resolveText("");
    /**
     * resolveText returns its argument as is, so these fields are stored exactly as written in the
     * literal, with no XOR step. They are still translated by field name in the static block.
     */
    public static String _1206L = resolveText("");
    public static String _1209L = resolveText("");
    public static String _1210L = resolveText("");
    public static String _1211L = resolveText("");
    public static String _1212L = resolveText("");
    public static String _1213L = resolveText("");
    public static String _1214L = resolveText("");
    public static String _1216L = resolveText("");
    public static String _1217L = resolveText("");
    public static String _1218L = resolveText("");
    public static String _1219L = resolveText("");
    public static String _1220L = resolveText("");
    public static String _1221L = resolveText("");
    public static String _1222L = resolveText("");
    public static String _1223L = resolveText("");
    public static String _1225L = resolveText("");
    public static String _1226L = resolveText("");
    public static String _1228L = resolveText("");
    public static String _1229L = resolveText("");
    public static String _1230L = resolveText("");
    public static String _1231L = resolveText("");
    public static String _1232L = resolveText("");
    public static String _1233L = resolveText("");
    public static String _1234L = resolveText("");
    public static String _1235L = resolveText("");
    public static String _1236L = resolveText("");
    public static String _1237L = resolveText("");
    public static String _1238L = resolveText("");
    public static String _1239L = resolveText("");
    public static String _1240L = resolveText("");
    public static String _1241L = resolveText("");
    public static String _1242L = resolveText("");
    public static String _1243L = resolveText("");
    public static String _1244L = resolveText("");
    public static String _1245L = resolveText("");
    /**
     * These continue the resolveText pattern. Swapping one to xorChars would require re-encoding
     * its literal, or the stored default would come out scrambled.
     */
    public static String _1300L = resolveText("");
    public static String _1301L = resolveText("");
    public static String _1302L = resolveText("");
    public static String _1303L = resolveText("");
    public static String _1304L = resolveText("");
    public static String _1305L = resolveText("");
    public static String _1306L = resolveText("");
    public static String _1307L = resolveText("");
    public static String _1308L = resolveText("");
    public static String _1309L = resolveText("");
    public static String _1310L = resolveText("");
    public static String _1311L = resolveText("");
    public static String _1312L = resolveText("");
    public static String _1313L = resolveText("");
    public static String _1314L = resolveText("");
    public static String _1315L = resolveText("");
    public static String _1316L = resolveText("");
    public static String _1317L = resolveText("");
    public static String _1318L = resolveText("");
    public static String _1319L = resolveText("");
    public static String _1320L = resolveText("");
    public static String _1321L = resolveText("");
    public static String _1322L = resolveText("");
    public static String _1323L = resolveText("");
    public static String _1324L = resolveText("");
    public static String _1325L = resolveText("");
    public static String _1326L = resolveText("");
    public static String _1327L = resolveText("");
    public static String _1328L = resolveText("");
    public static String _1329L = resolveText("");
    public static String _1330L = resolveText("");
    public static String _1331L = resolveText("");
    public static String _1332L = resolveText("");

	/**
	 * The XOR-decoded pattern resumes here. The compact "name=xorChars" spacing is cosmetic and
	 * changes neither the value nor the key.
	 */
	public static String _1333L=xorChars("");
	public static String _1334L=xorChars("");
	public static String _1335L=xorChars("");
	public static String _1336L=xorChars("");
	public static String _1337L=xorChars("");
	public static String _1338L=xorChars("");
	public static String _1340L=xorChars("");
	public static String _1341L=xorChars("");
	public static String _1342L=xorChars("");
	public static String _1343L=xorChars("");
	public static String _1344L=xorChars("");
	public static String _1345L=xorChars("");
	public static String _1346L=xorChars("");
	public static String _1347L=xorChars("");
	public static String _1348L=xorChars("");
	public static String _1349L=xorChars("");
	public static String _1350L=xorChars("");
	public static String _1351L=xorChars("");
	public static String _1352L=xorChars("");
	public static String _1353L=xorChars("");
	public static String _1354L=xorChars("");
	public static String _1355L=xorChars("");
	public static String _1356L=xorChars("");
	public static String _1357L=xorChars("");
	public static String _1358L=xorChars("");
	public static String _1359L=xorChars("");
	public static String _1360L=xorChars("");
	public static String _1361L=xorChars("");
	public static String _1362L=xorChars("");
	public static String _1363L=xorChars("");
	public static String _1364L=xorChars("");
	public static String _1365L=xorChars("");
	public static String _1366L=xorChars("");
	public static String _1367L=xorChars("");
	public static String _1368L=xorChars("");
	public static String _1369L=xorChars("");
	public static String _1370L=xorChars("");
	public static String _1371L=xorChars("");
	public static String _1372L=xorChars("");
	public static String _1373L=xorChars("");
	public static String _1374L=xorChars("");
	public static String _1375L=xorChars("");
	public static String _1376L=xorChars("");
	public static String _1377L=xorChars("");
	public static String _1378L=xorChars("");
	public static String _1379L=xorChars("");
	public static String _1380L=xorChars("");
	public static String _1381L=xorChars("");
	public static String _1382L=xorChars("");
	public static String _1383L=xorChars("");
	public static String _1384L=xorChars("");
	public static String _1385L=xorChars("");
	public static String _1386L=xorChars("");
	public static String _1387L=xorChars("");
	public static String _1388L=xorChars("");
	public static String _1389L=xorChars("");
	public static String _1390L=xorChars("");
	public static String _1391L=xorChars("");
	public static String _1392L=xorChars("");
	public static String _1393L=xorChars("");
	public static String _1394L=xorChars("");
	public static String _1395L=xorChars("");

		/**
		 * The stringConst fields are keyed by their full names, such as "stringConst1459". The
		 * extra indentation has no meaning.
		 */
		public static String stringConst1459 = xorChars("");
		public static String stringConst1460 = xorChars("");
		public static String stringConst1700 = xorChars("");
		public static String stringConst1701 = xorChars("");
		public static String stringConst1702 = xorChars("");
		public static String stringConst1703 = xorChars("");
		public static String stringConst1704 = xorChars("");
		public static String stringConst1705 = xorChars("");
		public static String stringConst1706 = xorChars("");
		public static String stringConst1707 = xorChars("");
		public static String stringConst1708 = xorChars("");
		public static String stringConst1709 = xorChars("");
		public static String stringConst1710 = xorChars("");
		public static String stringConst1711 = xorChars("");
		public static String stringConst1712 = xorChars("");
		public static String stringConst1713 = xorChars("");
		public static String stringConst1714 = xorChars("");
		public static String stringConst1715 = xorChars("");
		public static String stringConst1716 = xorChars("");
		public static String stringConst1717 = xorChars("");
		public static String stringConst1718 = xorChars("");
		public static String stringConst1719 = xorChars("");
		public static String stringConst1720 = xorChars("");
		public static String stringConst1721 = xorChars("");
		public static String stringConst1722 = xorChars("");
		public static String stringConst1723 = xorChars("");
		public static String stringConst1724 = xorChars("");
		public static String stringConst1725 = xorChars("");
		public static String stringConst1726 = xorChars("");
		public static String stringConst1727 = xorChars("");
		public static String stringConst1728 = xorChars("");
		public static String stringConst1730 = xorChars("");
		public static String stringConst1732 = xorChars("");
		public static String stringConst1733 = xorChars("");
		public static String stringConst1734 = xorChars("");
		public static String stringConst1735 = xorChars("");
		public static String stringConst1736 = xorChars("");
		public static String stringConst1737 = xorChars("");
		public static String stringConst1739 = xorChars("");
		public static String stringConst1740 = xorChars("");
		public static String stringConst1741 = xorChars("");
		public static String stringConst1742 = xorChars("");
		public static String stringConst1743 = xorChars("");
		public static String stringConst1744 = xorChars("");
		public static String stringConst1745 = xorChars("");
		public static String stringConst1746 = xorChars("");
		public static String stringConst1747 = xorChars("");
		public static String stringConst1748 = xorChars("");
		public static String stringConst1749 = xorChars("");
		public static String stringConst1750 = xorChars("");
		public static String stringConst1751 = xorChars("");
		public static String stringConst1752 = xorChars("");
		public static String stringConst1753 = xorChars("");
		public static String stringConst1754 = xorChars("");
		public static String stringConst1755 = xorChars("");
		public static String stringConst1756 = xorChars("");
		public static String stringConst1757 = xorChars("");
		public static String stringConst1758 = xorChars("");
		public static String stringConst1759 = xorChars("");
		public static String stringConst1760 = xorChars("");
		public static String stringConst1761 = xorChars("");
		public static String stringConst1762 = xorChars("");
		public static String stringConst1763 = xorChars("");
		public static String stringConst1764 = xorChars("");
		public static String stringConst1765 = xorChars("");
		public static String stringConst1766 = xorChars("");
		public static String stringConst1767 = xorChars("");
		public static String stringConst1768 = xorChars("");
		public static String stringConst1769 = xorChars("");
		public static String stringConst1770 = xorChars("");
		public static String stringConst1771 = xorChars("");
		public static String stringConst1772 = xorChars("");
		public static String stringConst1773 = xorChars("");
		public static String stringConst1774 = xorChars("");
		public static String stringConst1775 = xorChars("");
		public static String stringConst1777 = xorChars("");
		public static String stringConst1778 = xorChars("");
		public static String stringConst1779 = xorChars("");
		public static String stringConst1780 = xorChars("");
		public static String stringConst1781 = xorChars("");
		public static String stringConst1782 = xorChars("");
		public static String stringConst1783 = xorChars("");
		public static String stringConst1784 = xorChars("");
		public static String stringConst1785 = xorChars("");
		public static String stringConst1786 = xorChars("");
		public static String stringConst1787 = xorChars("");
		public static String stringConst1788 = xorChars("");
		public static String stringConst1789 = xorChars("");
		public static String stringConst1790 = xorChars("");
		public static String stringConst1791 = xorChars("");
		public static String stringConst1792 = xorChars("");
		public static String stringConst1793 = xorChars("");
		public static String stringConst1794 = xorChars("");

    /**
     * getString returns its argument unchanged, so these literals are the defaults handed to
     * textOf without any decoding.
     */
    public static String messageText1795 = getString("");
    public static String messageText1796 = getString("");
    public static String messageText1797 = getString("");
    public static String messageText1798 = getString("");
    public static String messageText1799 = getString("");
    public static String messageText1800 = getString("");
    public static String messageText1801 = getString("");
    public static String messageText1802 = getString("");
    public static String messageText1803 = getString("");
    public static String messageText1804 = getString("");
    public static String messageText1805 = getString("");
    public static String messageText1806 = getString("");
    public static String messageText1807 = getString("");
    public static String messageText1808 = getString("");
    public static String messageText1809 = getString("");
    public static String messageText1810 = getString("");
    public static String messageText1811 = getString("");
    public static String messageText1812 = getString("");
    public static String messageText1813 = getString("");
    public static String messageText1814 = getString("");
    public static String messageText1815 = getString("");
    public static String messageText1816 = getString("");
    public static String messageText1817 = getString("");
    public static String messageText1818 = getString("");
    public static String messageText1819 = getString("");
    public static String messageText1820 = getString("");
    public static String messageText1821 = getString("");
    public static String messageText1822 = getString("");
    public static String messageText1823 = getString("");
    public static String messageText1824 = getString("");
    public static String messageText1825 = getString("");
    public static String messageText1826 = getString("");
    public static String messageText1827 = getString("");
    public static String messageText1828 = getString("");
    public static String messageText1829 = getString("");
    public static String messageText1830 = getString("");
    public static String messageText1831 = getString("");
    public static String messageText1832 = getString("");
    /**
     * The numbers in these names skip ahead from the previous line. As elsewhere, only the exact
     * field name matters to the static block.
     */
    public static String messageText1898 = getString("");
    public static String messageText1899 = getString("");
    public static String messageText1900 = getString("");
    public static String messageText1901 = getString("");
    public static String messageText1902 = getString("");
    public static String messageText1903 = getString("");
    public static String messageText1904 = getString("");
    public static String messageText1905 = getString("");
    public static String messageText1906 = getString("");
    public static String messageText1907 = getString("");
    public static String messageText1908 = getString("");
    public static String messageText1909 = getString("");
    public static String messageText1910 = getString("");
    public static String messageText1911 = getString("");
    public static String messageText1912 = getString("");
    public static String messageText1913 = getString("");
    /**
     * This is the last of the messageText run and takes the same identity path through getString.
     */
    public static String messageText6118 = getString("");
    // Texts for COM HRESULT codes
    public static String unexpectedError = getString("");
    /**
     * These named fields and the comError fields below use getString, so their initializer
     * literals are the untranslated defaults as written, and each is keyed by its own field name.
     */
    public static String notImplementedError = getString("");
    public static String outOfMemoryError = getString("");
    public static String invalidArgumentError = getString("");
    public static String noInterfaceError = getString("");
    public static String pointerError = getString("");
    public static String invalidHandleError = getString("");
    public static String abortedError = getString("");
    public static String failError = getString("");
    public static String accessDeniedError = getString("");
    /**
     * The hexadecimal-looking suffixes are part of each key string as written, letter case
     * included. Renaming comError8000000A to comError8000000a, for example, would give a different
     * key.
     */
    public static String comError80000001 = getString("");
    public static String comError80000002 = getString("");
    public static String comError80000003 = getString("");
    public static String comError80000004 = getString("");
    public static String comError80000005 = getString("");
    public static String comError80000006 = getString("");
    public static String comError80000007 = getString("");
    public static String comError80000008 = getString("");
    public static String comError80000009 = getString("");
    public static String comError8000000A = getString("");
    public static String comError80004006 = getString("");
    public static String comError80004007 = getString("");
    public static String comError80004008 = getString("");
    public static String comError80004009 = getString("");
    public static String comError8000400A = getString("");
    public static String comError8000400B = getString("");
    public static String comError8000400C = getString("");
    public static String comError8000400D = getString("");
    public static String comError8000400E = getString("");
    public static String comError8000400F = getString("");
    public static String comError80004010 = getString("");
    public static String comError80004011 = getString("");
    public static String comError80004012 = getString("");
    public static String comError80004013 = getString("");
    public static String comError80004014 = getString("");
    public static String comError80004015 = getString("");
    public static String comError80004016 = getString("");
    public static String comError80004017 = getString("");

  /**
   * From here the hexadecimal-style names switch back to xorChars, so their literals must again
   * hold encoded text.
   */
  public static String _0X80004018L = xorChars("");
  public static String _0X80004019L = xorChars("");
  public static String _0X8000401AL = xorChars("");
  public static String _0X8000401BL = xorChars("");
  public static String _0X8000401CL = xorChars("");
  public static String _0X8000401DL = xorChars("");
  public static String _0X8000401EL = xorChars("");
  public static String _0X8000401FL = xorChars("");
  public static String _0X80004020L = xorChars("");
  public static String _0X80004021L = xorChars("");
  public static String _0X80040000L = xorChars("");
  public static String _0X80040001L = xorChars("");
  public static String _0X80040002L = xorChars("");
  public static String _0X80040003L = xorChars("");
  public static String _0X80040004L = xorChars("");
  public static String _0X80040005L = xorChars("");
  public static String _0X80040006L = xorChars("");
  public static String _0X80040007L = xorChars("");
  public static String _0X80040008L = xorChars("");
  public static String _0X80040009L = xorChars("");
  public static String _0X8004000AL = xorChars("");
  public static String _0X8004000BL = xorChars("");
  public static String _0X8004000CL = xorChars("");
  public static String _0X8004000DL = xorChars("");
  public static String _0X8004000EL = xorChars("");
  public static String _0X8004000FL = xorChars("");
  public static String _0X80040010L = xorChars("");
  public static String _0X80040011L = xorChars("");
  public static String _0X80040012L = xorChars("");
  public static String _0X80040064L = xorChars("");
  public static String _0X80040065L = xorChars("");
  public static String _0X80040066L = xorChars("");
  public static String _0X80040067L = xorChars("");
  public static String _0X80040068L = xorChars("");
  public static String _0X80040069L = xorChars("");
  public static String _0X8004006AL = xorChars("");
  public static String _0X8004006BL = xorChars("");
  public static String _0X8004006CL = xorChars("");
  public static String _0X8004006DL = xorChars("");
  public static String _0X80040110L = xorChars("");
  public static String _0X80040111L = xorChars("");
  public static String _0X80040140L = xorChars("");
  public static String _0X80040150L = xorChars("");
  public static String _0X80040151L = xorChars("");
  public static String _0X80040152L = xorChars("");
  public static String _0X80040153L = xorChars("");
  public static String _0X80040154L = xorChars("");
  public static String _0X80040155L = xorChars("");
  public static String _0X80040170L = xorChars("");
  public static String _0X80040180L = xorChars("");
  public static String _0X80040181L = xorChars("");
  public static String _0X800401A0L = xorChars("");
  public static String _0X800401A1L = xorChars("");
  public static String _0X800401C0L = xorChars("");
  public static String _0X800401C1L = xorChars("");
  public static String _0X800401C2L = xorChars("");
  public static String _0X800401C3L = xorChars("");
  public static String _0X800401C4L = xorChars("");
  public static String _0X800401C5L = xorChars("");
  public static String _0X800401D0L = xorChars("");
  public static String _0X800401D1L = xorChars("");
  public static String _0X800401D2L = xorChars("");
  public static String _0X800401D3L = xorChars("");
  public static String _0X800401D4L = xorChars("");
  public static String _0X800401E0L = xorChars("");
  public static String _0X800401E1L = xorChars("");
  public static String _0X800401E2L = xorChars("");
  public static String _0X800401E3L = xorChars("");
  public static String _0X800401E4L = xorChars("");
  public static String _0X800401E5L = xorChars("");
  public static String _0X800401E6L = xorChars("");
  public static String _0X800401E7L = xorChars("");
  public static String _0X800401E8L = xorChars("");
  public static String _0X800401E9L = xorChars("");
  public static String _0X800401EAL = xorChars("");
  public static String _0X800401EBL = xorChars("");
  public static String _0X800401ECL = xorChars("");
  public static String _0X800401EDL = xorChars("");
  public static String _0X800401EEL = xorChars("");
  public static String _0X800401EFL = xorChars("");
  public static String _0X800401F0L = xorChars("");
  public static String _0X800401F1L = xorChars("");
  public static String _0X800401F2L = xorChars("");
  public static String _0X800401F3L = xorChars("");
  public static String _0X800401F4L = xorChars("");
  public static String _0X800401F5L = xorChars("");
  public static String _0X800401F6L = xorChars("");
  public static String _0X800401F7L = xorChars("");
  public static String _0X800401F8L = xorChars("");
  public static String _0X800401F9L = xorChars("");
  public static String _0X800401FAL = xorChars("");
  public static String _0X800401FBL = xorChars("");
  public static String _0X800401FCL = xorChars("");
  public static String _0X800401FDL = xorChars("");
  public static String _0X800401FEL = xorChars("");
  public static String _0X800401FFL = xorChars("");
  /**
   * Names in this run begin with _0X0 instead of _0X8. Both forms are independent keys, and
   * nothing in this class relates the two.
   */
  public static String _0X00040000L = xorChars("");
  public static String _0X00040001L = xorChars("");
  public static String _0X00040002L = xorChars("");
  public static String _0X00040100L = xorChars("");
  public static String _0X00040101L = xorChars("");
  public static String _0X00040102L = xorChars("");
  public static String _0X00040130L = xorChars("");
  public static String _0X00040140L = xorChars("");
  public static String _0X00040170L = xorChars("");
  public static String _0X00040171L = xorChars("");
  public static String _0X00040172L = xorChars("");
  public static String _0X00040180L = xorChars("");
  public static String _0X00040181L = xorChars("");
  public static String _0X00040182L = xorChars("");
  public static String _0X000401A0L = xorChars("");
  public static String _0X000401C0L = xorChars("");

    /**
     * The deeper indentation from here is cosmetic. These initializers are the same XOR-decoded,
     * name-keyed pattern.
     */
    public static String _0X000401E2L = xorChars("");
    public static String _0X000401E4L = xorChars("");
    public static String _0X000401E5L = xorChars("");
    public static String _0X000401E6L = xorChars("");
    public static String _0X000401E7L = xorChars("");
    public static String _0X80080001L = xorChars("");
    public static String _0X80080002L = xorChars("");
    public static String _0X80080003L = xorChars("");
    public static String _0X80080004L = xorChars("");
    public static String _0X80080005L = xorChars("");
    public static String _0X80080006L = xorChars("");
    public static String _0X80080007L = xorChars("");
    public static String _0X80080008L = xorChars("");
    public static String _0X80080009L = xorChars("");
    public static String _0X80080010L = xorChars("");
    public static String _0X80080011L = xorChars("");
    public static String _0X00080012L = xorChars("");
    /**
     * Each of these fields is assigned exactly once by its initializer and, when a translator
     * exists, exactly once more by the static block.
     */
    public static String _0X80020001L = xorChars("");
    public static String _0X80020003L = xorChars("");
    public static String _0X80020004L = xorChars("");
    public static String _0X80020005L = xorChars("");
    public static String _0X80020006L = xorChars("");
    public static String _0X80020007L = xorChars("");
    public static String _0X80020008L = xorChars("");
    public static String _0X80020009L = xorChars("");
    public static String _0X8002000AL = xorChars("");
    public static String _0X8002000BL = xorChars("");
    public static String _0X8002000CL = xorChars("");
    public static String _0X8002000DL = xorChars("");
    public static String _0X8002000EL = xorChars("");
    public static String _0X8002000FL = xorChars("");
    public static String _0X80020010L = xorChars("");
    public static String _0X80020011L = xorChars("");
    public static String _0X80028016L = xorChars("");
    public static String _0X80028018L = xorChars("");
    public static String _0X80028019L = xorChars("");
    public static String _0X8002801CL = xorChars("");
    public static String _0X8002801DL = xorChars("");
    public static String _0X80028027L = xorChars("");
    public static String _0X80028028L = xorChars("");
    public static String _0X80028029L = xorChars("");
    public static String _0X8002802AL = xorChars("");
    public static String _0X8002802BL = xorChars("");
    public static String _0X8002802CL = xorChars("");
    public static String _0X8002802DL = xorChars("");
    public static String _0X8002802EL = xorChars("");
    public static String _0X8002802FL = xorChars("");
    public static String _0X800288BDL = xorChars("");
    public static String _0X800288C5L = xorChars("");
    public static String _0X800288C6L = xorChars("");
    public static String _0X800288CFL = xorChars("");
    public static String _0X80028CA0L = xorChars("");
    public static String _0X80028CA1L = xorChars("");
    public static String _0X80028CA2L = xorChars("");
    public static String _0X80028CA3L = xorChars("");
    public static String _0X80029C4AL = xorChars("");
    public static String _0X80029C83L = xorChars("");
    public static String _0X80029C84L = xorChars("");
    /**
     * None of these fields is final, and the static block depends on that: Field.set throws
     * IllegalAccessException on a final static field, which would abort class loading.
     */
    public static String _0X80010001L = xorChars("");
    public static String _0X80010002L = xorChars("");
    public static String _0X80010003L = xorChars("");
    public static String _0X80010004L = xorChars("");
    public static String _0X80010005L = xorChars("");
    public static String _0X80010006L = xorChars("");
    public static String _0X80010007L = xorChars("");
    public static String _0X80010008L = xorChars("");
    public static String _0X80010009L = xorChars("");
    public static String _0X8001000AL = xorChars("");
    public static String _0X8001000BL = xorChars("");
    public static String _0X8001000CL = xorChars("");
    public static String _0X8001000DL = xorChars("");
    public static String _0X8001000EL = xorChars("");
    public static String _0X8001000FL = xorChars("");
    public static String _0X80010010L = xorChars("");
    public static String _0X80010011L = xorChars("");
    public static String _0X80010012L = xorChars("");
    public static String _0X80010100L = xorChars("");
    public static String _0X80010101L = xorChars("");
    public static String _0X80010102L = xorChars("");
    public static String _0X80010103L = xorChars("");
    public static String _0X80010104L = xorChars("");
    public static String _0X80010105L = xorChars("");
    public static String _0X80010106L = xorChars("");
    public static String _0X80010107L = xorChars("");
    public static String _0X80010108L = xorChars("");
    public static String _0X80010109L = xorChars("");
    public static String _0X8001010AL = xorChars("");
    public static String _0X8001010BL = xorChars("");
    public static String _0X8001010CL = xorChars("");
    public static String _0X8001010DL = xorChars("");

	/**
	 * The blank lines between the declarations that follow do not change anything about
	 * initialization or translation.
	 */
	public static String _0X8001010EL = xorChars("");

	public static String _0X8001010FL = xorChars("");

	public static String _0X80010110L = xorChars("");

	public static String _0X80010111L = xorChars("");

	public static String _0X80010112L = xorChars("");

	public static String _0X80010113L = xorChars("");

	public static String _0X80010114L = xorChars("");

	public static String _0X80010115L = xorChars("");

	public static String _0X80010116L = xorChars("");

	public static String _0X80010117L = xorChars("");

	public static String _0X80010118L = xorChars("");

	public static String _0X80010119L = xorChars("");

	public static String _0X8001011AL = xorChars("");

	public static String _0X8001011BL = xorChars("");

	public static String _0X8001011CL = xorChars("");

	public static String _0X8001011DL = xorChars("");

	/**
	 * Each declaration still runs xorChars once at class load, so adding more fields adds a little
	 * startup work, with no lazy evaluation.
	 */
	public static String _0X8001FFFFL = xorChars("");

	/**
	 * The _0X8009 run is decoded and translated just like the runs before it. No field in this
	 * class refers to another by name except CONFIG_VERSION.
	 */
	public static String _0X80090001L = xorChars("");

	public static String _0X80090002L = xorChars("");

	public static String _0X80090003L = xorChars("");

	public static String _0X80090004L = xorChars("");

	public static String _0X80090005L = xorChars("");

	public static String _0X80090006L = xorChars("");

	public static String _0X80090007L = xorChars("");

	public static String _0X80090008L = xorChars("");

	public static String _0X80090009L = xorChars("");

	public static String _0X8009000AL = xorChars("");

	public static String _0X8009000BL = xorChars("");

	public static String _0X8009000CL = xorChars("");

	public static String _0X8009000DL = xorChars("");

	public static String _0X8009000EL = xorChars("");

	public static String _0X8009000FL = xorChars("");

	public static String _0X80090010L = xorChars("");

	public static String _0X80090011L = xorChars("");

	public static String _0X80090012L = xorChars("");

	public static String _0X80090013L = xorChars("");

	public static String _0X80090014L = xorChars("");

	public static String _0X80090015L = xorChars("");

	public static String _0X80090016L = xorChars("");

	public static String _0X80090017L = xorChars("");

	public static String _0X80090018L = xorChars("");

	public static String _0X80090019L = xorChars("");

	public static String _0X8009001AL = xorChars("");

	public static String _0X8009001BL = xorChars("");

	public static String _0X8009001CL = xorChars("");

	public static String _0X8009001DL = xorChars("");

	public static String _0X8009001EL = xorChars("");

	public static String _0X8009001FL = xorChars("");

	public static String _0X80090020L = xorChars("");

	public static String _0X80090021L = xorChars("");

	/**
	 * These are the last hexadecimal-style keys. The descriptive upper-case names that follow use
	 * the same mechanism.
	 */
	public static String _0X800B0001L = xorChars("");

	public static String _0X800B0002L = xorChars("");

	public static String _0X800B0003L = xorChars("");

	public static String _0X800B0004L = xorChars("");

	public static String _0X800B0005L = xorChars("");

	public static String _0X800B0006L = xorChars("");

	public static String _0X800B0007L = xorChars("");

	public static String _0X800B0008L = xorChars("");

	public static String _0X800B0009L = xorChars("");

	public static String _0X800B000AL = xorChars("");

	public static String _0X800B000BL = xorChars("");

	public static String _0X800B0100L = xorChars("");

	public static String _0X800B0101L = xorChars("");

	public static String _0X800B0102L = xorChars("");

	public static String _0X800B0103L = xorChars("");

	public static String _0X800B0104L = xorChars("");

	public static String _0X800B0105L = xorChars("");

	public static String _0X800B0106L = xorChars("");

	public static String _0X800B0107L = xorChars("");

	public static String _0X800B0108L = xorChars("");

	public static String _0X800B0109L = xorChars("");

	public static String _0X800B010AL = xorChars("");

	/**
	 * The descriptive constant names below are keys just like the numeric ones, and a caller reads
	 * the final text by plain field access after class initialization.
	 */
	public static String ADVISE_ON_AND_GAVE_EXCEPTION = xorChars("");

	public static String AFTER_OBJECT_NOT_FOUND = xorChars("");

	public static String ALL_LOCAL_PORTS_ARE_IN_USE = xorChars("");

	public static String ARGUMENT_NOT_COM_OBJECT = xorChars("");

	public static String ARGUMENT_NOT_REMOTE_OBJECT = xorChars("");

	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED = xorChars("");

	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = xorChars("");

	public static String ARRAYS_WITH_MORE_THAN_TWO_DIMENSIONS_NOT_SUPPORTED = xorChars("");

	public static String ATTEMPT_TO_CONSTRUCT_ARRAY_FROM_NON_ARRAY = xorChars("");

	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_ERROR = xorChars("");

    // Message texts, decoded when the class is loaded.
    public static String ATTEMPT_TO_GET_REF_ON_A_RELEASED_OBJ=xorChars("");
    /**
     * Callers typically pass texts like these to one of the translate overloads. Any {n}
     * placeholders in the decoded or translated text are filled there, and a bare apostrophe in
     * the text acts as a MessageFormat quote.
     */
    public static String CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS=xorChars("");
    public static String CONFIG_BANNER=xorChars("");
    public static String CANNOT_CREATE_INTERNAL_LOG_FILE=xorChars("");
    public static String CANNOT_CREATE_LOG_FILE=xorChars("");
    public static String CANNOT_USE_NATIVE_CODE_AS_INIT_FAILED=xorChars("");
    public static String CANNOT_SEND_WITH=xorChars("");

    /**
     * Several names here differ only by a suffix, such as _EXCEPTION or _ERROR. They are separate
     * fields with separate keys, so each one can receive a different translation.
     */
    public static String CANNOT_FIND_CONTEXT_FOR_IID=xorChars("");
    public static String CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO=xorChars("");
    public static String CALL_METHOD_ON_NONEXISTANT_IPID=xorChars("");
    public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE=xorChars("");
    public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_SEND=xorChars("");

    public static String ATTEMPT_TO_SEND_A_REF_TO_A_RELEASED_OBJ=xorChars("");
    public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_BIG_DEC=xorChars("");
    public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_DATE=xorChars("");
    public static String CANNOT_CREATE_VARIANT_FOR=xorChars("");
    public static String CANNOT_FIND_PROXY=xorChars("");
    public static String CUSTOM_OBJ_REF_RECEIVED_WITH_UNKNOWN_CLSID=xorChars("");
    public static String COM_OBJ_REFERENCE_VIA_IID=xorChars("");
    public static String CANNOT_FIND_OBJECT_PROXY=xorChars("");
    public static String CANNOT_HANDLE_GETTING_VARIANT_EXCEPTION=xorChars("");
    public static String CAN_ONLY_CONVERT_SINGLE_ELEMENT_STR_TO_CHARACTER=xorChars("");
    public static String CANNOT_CONVERT_FROM_COM_VT_TO=xorChars("");
    public static String CANNOT_HANDLE_GETTING_VARIANT_ERROR=xorChars("");
    public static String CANNOT_HANDLE_COM_TYPE=xorChars("");
    public static String ATTEMPT_TO_CONSTRUCT_VARIANT_EXCEPTION=xorChars("");
    public static String ATTEMPT_TO_CONVERT_DISPATCH_TO=xorChars("");
    public static String CANNOT_READ_VT=xorChars("");
    public static String CANNOT_RECEIVE_CALLS=xorChars("");

    /**
     * The connection-handler and invocation texts follow the same decode-then-translate path.
     * Their final value is only fixed once the static block has finished.
     */
    public static String ATTEMPT_TO_MARK_CONNECTION_HANDLER=xorChars("");
    public static String ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE=xorChars("");
    public static String ATTEMPT_TO_INVOKE_METHOD_BEFORE_VISIBLE=xorChars("");
    public static String BEFORE_OBJECT_NOT_FOUND=xorChars("");
    public static String BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED=xorChars("");
    public static String CANNOT_FIND_PROXY_EXCEPTION=xorChars("");

    public static String ATTEMPT_TO_INVOKE_METHOD_ON_PROPERTY=xorChars("");

    /**
     * The extra spaces between modifiers have no effect.
     */
    public  static String COM_VERSION_NOT_INITIALIZED=xorChars("");
    public  static String CANNOT_READ_OBJREFS=xorChars("");
    public  static String CANNOT_READ_OBJREFS_LOG_MESSAGE=xorChars("");
    public  static String CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS=xorChars("");
    public  static String CANNOT_FIND_CLASS_TO_BUILD_RETURNED_ARRAY=xorChars("");
    public  static String COM_VERSION_NOT_INITIALIZED_IN_RPC=xorChars("");

    public  static String CANNOT_USE_COM_OBJS=xorChars("");
    public  static String ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER=xorChars("");
    public  static String CANNOT_SUBSCRIBE_TO_EVENTS=xorChars("");
    public  static String CREATE_INSTANCE_FAILED=xorChars("");
    public  static String CREATE_INSTANCE_EXCEPTION=xorChars("");
    public  static String COOKIE_NOT_DEFINED=xorChars("");

    public  static String ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD=xorChars("");
    public  static String ATTEMPT_TO_QUERY_INTERFACE_ON_A_RELEASED_OBJ=xorChars("");
    public  static String ATTEMPT_TO_RELEASE_A_RELEASED_OBJECT=xorChars("");
    public  static String CANNOT_FIND_INTERFACE_DESC_FOR_THUNK=xorChars("");
    public  static String COM_INTERFACE_NOT_SUPPORTED=xorChars("");

    public  static String ATTEMPT_TO_INVOKE_METHOD_AFTER_RELEASED=xorChars("");
    public  static String ATTEMPT_TO_INVOKE_METHOD_AFTER_ALL_OBJS_RELEASED=xorChars("");
    public  static String ATTEMPT_TO_INVOKE_RPC_ON_A_RELEASED_OBJ=xorChars("");

    public  static String CANNOT_MAP_MEMID_TO_MEMBER=xorChars("");

    public  static String ATTEMPT_TO_RELEASE_TOO_MANY_TIMES=xorChars("");
    public  static String ATTEMPT_TO_SET_NATIVE_MODE=xorChars("");
    public  static String ATTEMPT_TO_USE_ACTIVEX_IN_NON_NATIVE_MODE=xorChars("");
    public  static String ATTEMPT_TO_RELEASE_NON_EXISTENT=xorChars("");
    public  static String ATTEMPT_TO_RELEASE_ALL_TWICE=xorChars("");

    public  static String CANNOT_DISPLAY_THIS_OBJECT=xorChars("");

    /**
     * The double space after static is cosmetic. The field is an ordinary public static String.
     */
    public  static  String CANNOT_GET_JVM_VERSION_INFO=xorChars("");

    public  static  String CANNOT_GET_LOCAL_HOST=xorChars("");
    public  static  String CANNOT_GET_LOCAL_HOST_ADDRESSES=xorChars("");

    public  static  String CONNECTION_LISTENER_REJECTED_CONNECTION=xorChars("");
    public  static  String CONNECTION_POINT_CONTAINER_NOT_DEFINED=xorChars("");

    /**
     * Grouping by topic from here on is cosmetic: the reflection loop does not rely on any field
     * order.
     */
    public static String INTERFACE_DESC_EXCEPTION = xorChars("");
    public static String INTERFACE_DESC_ERROR_RESOLVING_TARGET_CLASS = xorChars("");
    public static String INTERFACE_DESC_ERROR_RESOLVING_WRAPPER_CLASS = xorChars("");
    public static String INTERFACE_DESC_INTERNAL_ERROR = xorChars("");
    public static String INTERFACE_IS_NULL = xorChars("");
    public static String INTERFACE_NOT_SUPPORTED = xorChars("");
    public static String INTERNAL_ERROR_ON = xorChars("");
    /**
     * Also a translatable field. Whatever textOf returns for the key "INTERNAL_VERSION" replaces
     * the decoded text.
     */
    public static String INTERNAL_VERSION = xorChars("");
    public static String INVALID_LICENSE = xorChars("");
    public static String INVALID_NAME = xorChars("");
    public static String INVALID_RESPONSE_TO_NEGOTIATE_REQUEST = xorChars("");
    public static String INVALID_USE_OF_NULL_AUTH = xorChars("");
    public static String INVOKE = xorChars("");
    public static String INVOKING_METHOD_ON_OBJECT_OF_TYPE = xorChars("");
    public static String IO_EXCEPTION_READING_FROM_SOCKET = xorChars("");
    public static String IS = xorChars("");
    public static String JAVA_CLASS_NOT_SPECIFIED = xorChars("");
    public static String KEY_CANNOT_BE_SPECIFIED = xorChars("");
    public static String LICENSE = xorChars("");
    public static String LOG_IMMEDIATELY_INVALID_LOG_LEVEL = xorChars("");
    public static String MARSHALLER_CANNOT_GET_FIELD = xorChars("");
    public static String MARSHALLER_CANNOT_SET_FIELD = xorChars("");
    public static String MARSHALLER_CANNOT_SET_VALUE = xorChars("");
    public static String METHOD_CANNOT_USE_IN_DCOM_MODE = xorChars("");
    public static String MISMATCH_GETTING_VT = xorChars("");
    public static String MISMATCH_GETTING_VT_VARIANT = xorChars("");
    public static String MULTI_DIMENSIONAL_ARRAYS_NOT_SUPPORTED = xorChars("");
    public static String NATIVE_OBJECT_REF_VIA_IID = xorChars("");
    public static String NBT_SESSION_REQUEST_FAILED = xorChars("");
    public static String NEGOTIATE_REQUEST_FAILED = xorChars("");
    public static String NO_AUTHENTICATION = xorChars("");
    public static String NON_DISPATCH_METHOD_INVOKED = xorChars("");
    public static String NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER = xorChars("");
    public static String NO_PPCP_IN_RESPONSE = xorChars("");
    public static String NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS = xorChars("");
    public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT = xorChars("");
    public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT = xorChars("");
    public static String NO_QI_RESULT = xorChars("");
    public static String NO_QI_RESULTS_IN_RESPONSE = xorChars("");
    public static String NO_SUCH_METHOD = xorChars("");
    public static String NO_SUCH_PROPERTY = xorChars("");
    public static String NOT_ENOUGH_DATA_IN_PDU = xorChars("");
    public static String OBJECT_EXPORTER_IPID_IS = xorChars("");
    public static String OBJECT_IS_NOT_REMOTE_OBJECT = xorChars("");
    public static String OBJECT_NOT_FOUND = xorChars("");
    public static String OBJECT_TO_RELEASE_IS_NOT_REMOTE_OBJECT = xorChars("");
    public static String OBJ_REF_MEOW_NOT_FOUND = xorChars("");
    public static String OBJREF_SIG_NOT_FOUND = xorChars("");
    public static String PARAMETER_IS_NULL = xorChars("");
    public static String PARAMETER_MUST_BE_ONE_ELEMENT_ARRAY = xorChars("");
    public static String PARAMETER_MUST_BE_SINGLE_ELEMENT_ARRAY = xorChars("");
    public static String PARAMETER_NOT_A_NUMBER = xorChars("");
    public static String PARAMETER_SHOULD_NOT_BE_NULL = xorChars("");
    public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED = xorChars("");
    public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED_WITH_VT = xorChars("");
    public static String PDU_FRAGMENT_SMALLER_THAN_STANDARD_RPC_HEADER = xorChars("");
    public static String PDU_HEADER_LARGER_THAN_BODY = xorChars("");
    public static String PING_CHECKER_HAS_DIED = xorChars("");
    /**
     * Read like any other message. Its final value is whatever the static block stores under the
     * key "PRODUCT_NAME".
     */
    public static String PRODUCT_NAME = xorChars("");
    public static String PRODUCT_VERSION_IS = xorChars("");
    public static String PROXY_NOT_FOUND_OR_NOT_CREATED = xorChars("");
    public static String RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID = xorChars("");
    public static String RECEIVED_A_REQUEST_WITH_NO_IPID = xorChars("");
    public static String RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD = xorChars("");
    public static String RECEIVED_ON = xorChars("");
    public static String REDUCED_LOGGING = xorChars("");
    public static String RELEASER_GOT_EXCEPTION = xorChars("");
    public static String REM_OBJECT_EXPORTER_TO_STRING = xorChars("");
    public static String REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER = xorChars("");
    public static String REM_OXID_RESOLVER_TO_STRING = xorChars("");
    public static String REQUEST_HANDLER_THREAD_CREATED_FOR_CID = xorChars("");
    public static String REQUEST_RECEIVED_FOR_UNKNOWN_OXID = xorChars("");
    public static String REQUEST_RECEIVED_ON_UNKNOWN_SET = xorChars("");
    public static String REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT = xorChars("");
    public static String RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID = xorChars("");

    /**
     * These error texts are decoded at load like the rest. Referencing one from another
     * initializer would read its decoded, not translated, text, because translation only runs
     * afterwards.
     */
    public static String DELIBERATE_EXCEPTION = xorChars("");
    public static String ERROR_ATTEMPTING_TO_REM_ADD_REF = xorChars("");
    public static String ERROR_PERFORMING_INITIAL_COMPLEX_PING = xorChars("");
    public static String ERROR_PERFORMING_SIMPLE_PING = xorChars("");
    public static String ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING = xorChars("");
    public static String ERROR_RELEASING_ALL_OBJ_REFS = xorChars("");
    public static String ERROR_RELEASING_BATCHED_OBJ_REFS = xorChars("");
    public static String EXPECTED_ACCEPTANCE_BUT_GOT = xorChars("");
    public static String EXPECTED_BIND_BUT_GOT = xorChars("");
    public static String EXPECTED_REQUEST_BUT_GOT = xorChars("");
    public static String EXPECTED_RESPONSE_BUT_GOT = xorChars("");
    public static String EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT = xorChars("");
    public static String FAILED_TO_GET_DRAWING_SURFACE_INFO = xorChars("");
    public static String ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED = xorChars("");
    public static String ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED = xorChars("");
    public static String ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED = xorChars("");
    public static String IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED = xorChars("");
    public static String IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER = xorChars("");
    public static String IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED = xorChars("");
    public static String INITIALIZING_AUTH_EXCEPTION = xorChars("");
    public static String IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED = xorChars("");
    public static String IOXID_RESOLVER_NO_DUAL_STRING_ARRAY = xorChars("");
    public static String IREM_UNKNOWN_IID_NOT_SUPPORTED = xorChars("");
    public static String IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID = xorChars("");
    public static String IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID = xorChars("");
    public static String ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED = xorChars("");
    public static String ITYPE_INFO_METHOD_NOT_IMPLEMENTED = xorChars("");

    /* Translation start */
    public static String RESPONSE_LENGTH_WAS_NOT_ONE = xorChars("");
    /**
     * The Translation start and Translation end markers bound no region for the code. The static
     * block also translates every String field above the start marker.
     */
    public static String RESPONSE_STATUS_NOT_OK = xorChars("");
    public static String RPC_BIND_ERROR = xorChars("");
    public static String RPC_BIND_PROTOCOL_ERROR = xorChars("");
    public static String RPC_CONNECTION_HANDLER_SEND_FAILED = xorChars("");
    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED = xorChars("");
    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED = xorChars("");
    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED = xorChars("");
    public static String RPC_EXPECTED_BIND_BUT_GOT = xorChars("");
    public static String RPC_FAULT_RECEIVED = xorChars("");
    public static String RPC_PROTOCOL_ERROR = xorChars("");
    public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED = xorChars("");
    public static String SECURITY_EXCEPTION_OPENING_SOCKET = xorChars("");
    public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT = xorChars("");
    public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = xorChars("");
    public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION = xorChars("");
    public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE = xorChars("");
    public static String STRUCTURE_NULL_ON_SECOND_PASS = xorChars("");
    public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS = xorChars("");
    public static String TERMINATING_WITH_EXCEPTION = xorChars("");
    public static String THREW_NULL_POINTER_EXCEPTION = xorChars("");
    public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY = xorChars("");
    public static String TKIND_NOT_SUPPORTED = xorChars("");
    public static String TOO_MANY_DIMENSIONS = xorChars("");
    public static String TOO_MANY_SECURITY_BINDINGS = xorChars("");
    public static String TOO_MANY_STRING_BINDINGS = xorChars("");
    public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED = xorChars("");
    public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED = xorChars("");
    public static String UNABLE_TO_CREATE_LOG_FILE = xorChars("");
    public static String UNABLE_TO_ESTABLISH_PURE_AUTH = xorChars("");
    public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION = xorChars("");
    public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM = xorChars("");
    public static String UNABLE_TO_RECEIVE_CALLS = xorChars("");
    public static String UNADVISE_ON_AND_GAVE_ERROR = xorChars("");
    public static String UNCLAIMED_POINTER_IDS = xorChars("");
    public static String UNEXPECTED = xorChars("");
    public static String UNEXPECTED_ERROR_AT_STAGE = xorChars("");
    public static String UNEXPECTED_ERROR_INVOKING = xorChars("");
    public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST = xorChars("");
    public static String UNEXPECTED_INVOKING = xorChars("");
    public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU = xorChars("");
    public static String UNEXPECTED_USING = xorChars("");
    public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED = xorChars("");
    public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL = xorChars("");
    public static String UNIMPLEMENTED = xorChars("");
    public static String UNIMPLEMENTED_INVOCATION = xorChars("");
    public static String UNKNOWN_ALIGNMENT_FOR = xorChars("");
    public static String UNKNOWN_COM_INTERFACE = xorChars("");
    public static String UNKNOWN_STRUCT_CLASS = xorChars("");
    public static String UNKNOWN_STRUCT_UUID = xorChars("");
    public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED = xorChars("");
    public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION = xorChars("");
    public static String VARIANT_NOT_SUPPORTED = xorChars("");
    public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER = xorChars("");
    public static String WRAPPER_AROUND = xorChars("");

    /**
     * This is the last string field assigned before the translator setup. A String field with an
     * initializer declared after the static block would be assigned after translation had run, so
     * it would keep its untranslated text.
     */
    public static String EXECUTOR_UNEXPECTED_ERROR = xorChars("");
    /* Translation end */
    static Class translatorClass = Translate.class;
    /**
     * This initializer runs after every string field above and before the static block, which
     * needs it. Each ternary reuses the cached Class and calls loadClass only when the cache field
     * is null, storing the loaded class back. Manager.get receives the resource class and the
     * Translate type, and its result is cast to Translate; a result of another type throws
     * ClassCastException outside the static block's try, which fails class loading.
     */
    private static Translate translator = (Translate)Manager.get(((Messages.resourceClass != null) ? Messages.resourceClass : (Messages.resourceClass = loadClass(xorChars("")))), ((Messages.translatorClass != null) ? Messages.translatorClass : (Messages.translatorClass = loadClass(xorChars("")))));

    // Replaces every string constant with its translation, looked up by field name.
    static {
        // With no translator, every field keeps exactly the value its initializer produced, and no
        // reflection is done.
        if (translator != null)
            try {
                // getDeclaredFields returns the fields declared by Messages itself, private ones
                // included and inherited ones excluded, in no guaranteed order. Order does not
                // matter here because each translation depends only on that field's own name and
                // value.
                Field[] mystrings = ((resourceClass != null) ? resourceClass : (resourceClass = loadClass(xorChars("")))).getDeclaredFields();
                // For every i above zero the condition is the plain bounds check i <
                // mystrings.length. The extra clause can only make the first iteration run; it
                // never affects later ones.
                for (int i = 0; (i == 0 && Dispatch.controlFlag != 0) || i < mystrings.length; i++) {
                    // The field name becomes the translation key, for example "RPC_FAULT_RECEIVED"
                    // for that field.
                    String name = mystrings[i].getName();
                    // Static fields ignore the receiver, so null is passed. The read also works
                    // for the private translator field, because the calling class is Messages
                    // itself.
                    Object value = mystrings[i].get(null);
                    // The two Class caches and translator fail this test, as does any String field
                    // holding null, so they are left untouched. Each remaining field is
                    // overwritten with textOf(name, decodedText).
                    if (value instanceof String)
                        mystrings[i].set(null, translator.textOf(name, (String)value));
                }
            }
            catch (Exception e) {
                // This catches checked and unchecked exceptions from reflection or textOf, but not
                // Errors such as the NoClassDefFoundError from loadClass. The RuntimeException
                // thrown here escapes the static initializer, so the JVM wraps it in
                // ExceptionInInitializerError, and every later use of Messages fails with
                // NoClassDefFoundError.
                throw new RuntimeException(new StringBuffer().append(INTERNAL_ERROR_TRANSLATING).append(e).toString());
            }
    }

    /**
     * Fills {0} in message with x0. Because x0 has static type Object, the varargs call wraps it
     * in a one-element array, so even an array passed here fills only {0}. Placeholders with no
     * matching argument, such as {1}, are copied through literally. Example: "Cannot find {0}"
     * with x0 = "IFoo" gives "Cannot find IFoo".
     */
    public static String translate(String message, Object x0) {
        try {
            // MessageFormat throws IllegalArgumentException for a malformed pattern or for an
            // argument that does not fit a typed placeholder, such as a String for {0,number}.
            // Text between single quotes is copied literally, so a translated text needs '' to
            // show one apostrophe.
            return MessageFormat.format(message, x0);
        }
        catch (Exception e) {
            // The retry puts a String in place of x0, so it can only succeed when the first
            // failure came from x0 itself, for example its toString throwing. A malformed pattern,
            // or a {0,number} or {0,date} placeholder, fails again, and that exception reaches the
            // caller.
            return MessageFormat.format(message, new String(""));
        }
    }

    /**
     * Boxes x0 so that a plain {0} prints "true" or "false". There is no fallback here, so a bad
     * pattern throws straight to the caller.
     */
    public static String translate(String message, boolean x0) {
        return MessageFormat.format(message, new Boolean(x0));
    }

    /**
     * A plain {0} formats the Integer with the default locale's NumberFormat, so 8080 becomes
     * "8,080" in an English locale; a pattern that needs bare digits must use {0,number,#}. Format
     * errors are not caught.
     */
    public static String translate(String message, int x0) {
        return MessageFormat.format(message, new Integer(x0));
    }

    /**
     * x0 fills {0} and x1 fills {1}, each boxed and formatted like the single-int overload. For
     * example, "{0} of {1}" with 3 and 10 gives "3 of 10".
     */
    public static String translate(String message, int x0, int x1) {
        return MessageFormat.format(message, new Integer(x0), new Integer(x1));
    }

    /**
     * The two objects fill {0} and {1}. A null argument prints as "null", and format errors
     * propagate because there is no retry.
     */
    public static String translate(String message, Object x0, Object x1) {
        return MessageFormat.format(message, x0, x1);
    }

    /**
     * Because args already has array type, it is used directly as the argument array, so args[0]
     * fills {0}, args[1] fills {1}, and so on. A null args, or a placeholder index past its
     * length, leaves that placeholder as written: "{2}" with a two-element array stays "{2}".
     */
    public static String translate(String message, Object[] args) {
        return MessageFormat.format(message, args);
    }

     /**
      * Resolves a fully qualified class name through Class.forName, which also initializes the
      * class. In this class it is reached only from the two null-fallback branches in the
      * translator setup and the static block.
      */
     static Class loadClass(String clazzName) {
        try {
            // Other linkage failures from Class.forName, such as an ExceptionInInitializerError
            // from the loaded class, are not caught here and pass straight through.
            return Class.forName(clazzName);
        }
        catch (ClassNotFoundException exp) {
            // Only the message of the ClassNotFoundException is kept; the exception itself is not
            // attached as the cause. Because NoClassDefFoundError is an Error, the JVM rethrows it
            // unwrapped when it escapes this class's initialization.
            throw new NoClassDefFoundError(exp.getMessage());
        }
    }
    /**
     * Simple XOR routine for obscuring texts.
     */
    private static String xorChars(String s) {
        // toCharArray returns a new array, so the loop rewrites that copy and the argument string
        // stays unchanged. A null argument would throw NullPointerException here, and inside a
        // field initializer that fails class loading.
        char[] cr = s.toCharArray();
        // The length is read once into sz. The output always has the same length as the input,
        // because each char is replaced in place and none are added or removed.
        for (int i = 0, sz = cr.length; i < sz; i++) {
            // The key cycles with i % 5: position 0 uses 29, position 1 uses 32, position 2 uses
            // 18, position 3 uses 115, position 4 uses 101, and position 5 starts over at 29, so
            // the char at index 7 is XORed with 18. The compound ^= narrows the int result back to
            // char, and since XOR with the same key undoes itself, applying xorChars twice returns
            // the original string.
            cr[i] ^= ((i % 5) == 0 ? 29 : (i % 5) == 1 ? 32 : (i % 5) == 2 ? 18 : (i % 5) == 3 ? 115 : 101);
        }
        // Builds a fresh String from the rewritten array, which becomes the field's value until
        // the static block replaces it.
        return new String(cr);
    }

    /** Hands the stored text back unchanged. */
    private static String resolveText(String s) {
        // Since no transformation is applied, a field built with resolveText stores its literal as
        // written. That value is what textOf receives as the default for the field's name.
        return s;
    }

    /** Hands the stored text back unchanged. */
    private static String getString(String s) {
        // Works the same way for the messageText and error-text fields. Its literal is the
        // untranslated default, and a null argument would simply come back as null, which the
        // static block would then skip.
        return s;
    }
}
