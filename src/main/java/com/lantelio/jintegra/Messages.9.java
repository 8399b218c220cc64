package com.lantelio.jintegra;

class Messages
{

    static Class resourceClass;

    // Message texts, decoded when the class is loaded.
    public static String ATTEMPT_TO_GET_REF_ON_A_RELEASED_OBJ=xorChars("");
    public static String CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS=xorChars("");
    public static String CONFIG_BANNER=xorChars("");
    public static String CANNOT_CREATE_INTERNAL_LOG_FILE=xorChars("");
    public static String CANNOT_CREATE_LOG_FILE=xorChars("");
    public static String CANNOT_USE_NATIVE_CODE_AS_INIT_FAILED=xorChars("");
    public static String CANNOT_SEND_WITH=xorChars("");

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

    public static String ATTEMPT_TO_MARK_CONNECTION_HANDLER=xorChars("");
    public static String ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE=xorChars("");
    public static String ATTEMPT_TO_INVOKE_METHOD_BEFORE_VISIBLE=xorChars("");
    public static String BEFORE_OBJECT_NOT_FOUND=xorChars("");
    public static String BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED=xorChars("");
    public static String CANNOT_FIND_PROXY_EXCEPTION=xorChars("");

    public static String ATTEMPT_TO_INVOKE_METHOD_ON_PROPERTY=xorChars("");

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

    public  static  String CANNOT_GET_JVM_VERSION_INFO=xorChars("");

    public  static  String CANNOT_GET_LOCAL_HOST=xorChars("");
    public  static  String CANNOT_GET_LOCAL_HOST_ADDRESSES=xorChars("");

    public  static  String CONNECTION_LISTENER_REJECTED_CONNECTION=xorChars("");
    public  static  String CONNECTION_POINT_CONTAINER_NOT_DEFINED=xorChars("");

}
