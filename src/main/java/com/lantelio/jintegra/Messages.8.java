package com.lantelio.jintegra;

/**
 * Messages is the static class that contains error strings
 */
class Messages extends Object {

    static Class resourceClass;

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

	public static String _0X8001FFFFL = xorChars("");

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

}
