package com.galdeto.directorclient.utils;

public class VerificationTool {


    /**
     * 检查登录返回数据
     * @param result 返回结果
     * @param version 版本字段
     * @return 为空返回101，不含JsId返回100，不含版本字段返回102，否则返回200
     */
    public static int checkLoginData(String result, String version){
        if(result == null){
            return CodeList.NETWORK_ERROR;
        }else if(!result.contains("JsId")){
            return CodeList.PWD_ERROR;
        }else if(!result.contains(version)){
            return CodeList.OUT_OF_VERSION;
        }
        return CodeList.LOGIN_SUCCESS;
    }

    /**
     * 验证是否返回为空
     * @param target 需要验证的字符串
     * @return 如果为空返回103，如果为空字符串返回104，否则返回201
     */
    public static int checkIfNotNull(String target){
        if(target == null){
            return CodeList.DATA_EQUAL_NULL;
        }else if(target.equals("")){
            return CodeList.DATA_IS_EMPTY;
        }
        return CodeList.VERIFY_OK;
    }

    /**
     * 验证图片请求地址是否合法
     * @param paths 图片路径
     * @return true 则是合法的url
     */
    public static boolean checkPicStatus(String paths){
        return paths != null && !paths.endsWith("/");
    }
}
