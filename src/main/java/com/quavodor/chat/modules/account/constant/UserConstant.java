/*
 * Holds shared string constants for the account module: endpoint URLs for login, registration,
 * current-user lookup, Facebook connect and expert login. It also holds the JSON keys status,
 * message, code and error, a grade-range message for users, and the Board and Grade identifier
 * labels.
 */
package com.quavodor.chat.modules.account.constant;

public class UserConstant {
    public static final String API_LOGIN = "https://www.learning-portal.example/userapi/users/authenticate";

    public static final String STATUS = "status";
    public static final String MESSAGE = "message";
    public static final String CODE = "code";
    public static final String ERROR = "error";
    public static final String API_REGISTER = "https://www.learning-portal.example/userapi/users";
    public static final String API_ME_REQUEST = "https://www.learning-portal.example/userapi/users/me";
    public static final String API_FB_CONNECT = "https://www.learning-portal.example/userapi/thirdpartyauth/facebook?op_code=connect";
    public static final String API_LOGIN_EXPERT = "https://www.learning-portal.example/mnexpertapi/v1/expert/loginExpert";

    public static final String GRADE_MESSAGE = "App supports only grade VI to XII";
    public static final String BOARDID = "Board";
    public static final String GRADEID = "Grade";
}
