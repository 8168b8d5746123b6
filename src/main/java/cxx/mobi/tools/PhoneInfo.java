/*
 * Holds device and hardware details in public fields that callers fill in, then turns them by hand
 * into a flat JSON object string. toJsonString builds each pair with the two static helpers, joins
 * them with commas, logs the result and returns it.
 */
package cxx.mobi.tools;

import android.util.Log;

public class PhoneInfo {
    public int height; //高
    public int width; //宽
    public String brand; //品牌
    public String model; //型号
    public String equipmentModel; //设备型号
    public String cpu_info; //CPU信息
    public String cpu_abi; //CPUABI
    public String device; //imei
    public String mobile; //电话号码
    public String imsi; //IMSI,只有在安装了SIM卡时可用
    public String gl_renderer; //GPU渲染器
    public String gl_vendor; //GPU - 供应商信息
    public String gl_version; //OpenGL版本号
    public String gl_extensions; //OpenGL扩展功能列表
    public String androidId; //持久化存储的ANDROID_ID
    public String oaid; //oaid标识码
    public String mac; //mac地址


    /**
     * Emits one name/value pair with the int quoted as a string, e.g. jsonInt("height", 1920)
     * gives "height":"1920".
     */
    public static String jsonInt(String fieldName, int fieldValue) {
        return new StringBuilder().append("\"").append(fieldName).append("\":").append("\"").append(fieldValue).append("\"").toString();
    }

    /**
     * A null value becomes an empty string rather than the word null, so an unset mac gives
     * "mac":""; any other value is appended as it is.
     */
    public static String jsonString(String fieldName, String fieldValue) {
        return fieldValue == null ? new StringBuilder().append("\"").append(fieldName).append("\":").append("\"\"").toString()
                : new StringBuilder().append("\"").append(fieldName).append("\":").append("\"").append(fieldValue).append("\"").toString();
    }

    public String toJsonString() {
        StringBuilder res = new StringBuilder();
        res.append("{");
        // Every pair but the last gets a trailing comma, and the pairs come out in this fixed
        // order rather than the order the fields are declared.
        res.append(jsonInt("height", height) + ",");
        res.append(jsonInt("width", width) + ",");
        res.append(jsonString("brand", brand) + ",");
        res.append(jsonString("model", model) + ",");
        res.append(jsonString("equipmentModel", equipmentModel) + ",");
        res.append(jsonString("device", device) + ",");
        res.append(jsonString("mobile", mobile) + ",");
        res.append(jsonString("cpu_info", cpu_info) + ",");
        res.append(jsonString("cpu_abi", cpu_abi) + ",");
        res.append(jsonString("gl_renderer", gl_renderer) + ",");
        res.append(jsonString("gl_vendor", gl_vendor) + ",");
        res.append(jsonString("gl_version", gl_version) + ",");
        res.append(jsonString("gl_extensions", gl_extensions) + ",");
        res.append(jsonString("imsi", imsi) + ",");
        res.append(jsonString("androidId", androidId) + ",");
        res.append(jsonString("oaid", oaid) + ",");
        res.append(jsonString("mac", mac));
        res.append("}");
        // Logs the whole string at info level under the tag LoginInfo before returning it.
        Log.i("LoginInfo", "phoneinfo:" + res.toString());
        return res.toString();
    }
}
