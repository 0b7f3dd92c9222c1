/*
 * Carries messages between Java and the game's JavaScript side. Outgoing calls turn a JSONObject
 * into a call string of the form Class.method('json'), escape it for a single-quoted JavaScript
 * literal, log it, and hand it to CocosJavascriptJavaBridge.evalString on the game thread. callJs
 * targets onExecuteJs and hotUpdateCallJs targets onEvtCallJs, with NativeJs as the default class.
 * RegisterMethods builds a name-to-method table for incoming commands, and the getters read JSON
 * arguments with fallback values.
 */
package com.cocos.game;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class BridgeUtil {
    private static final String JS_CLASS = "NativeJs";
    private static final String JS_METHOD = "onExecuteJs";
    private static final String HotUpdate_JS_METHOD = "onEvtCallJs";
    /**
     * Adds every declared method whose first parameter type name contains JSONObject and that
     * returns String, keyed by simple name. Overloads with the same name overwrite one another, and
     * an unknown class name leaves the map untouched after printing the stack trace.
     */
    public static  void RegisterMethods( Map<String, Method> methods,String className) {
        Class classType = null;
        try {
            classType = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if(classType!=null){
            Method[] metAll = classType.getDeclaredMethods();
            for (int i = 0; i < metAll.length ; i++) {
                Method m = metAll[i];
                Class[] paramTypes  = m.getParameterTypes();
                if(paramTypes .length>=1){
                    String paramName = paramTypes [0].getName();
                    int index = paramName.indexOf("JSONObject");
                    if(index>=0 && m.getReturnType() == String.class){
                        methods.put(m.getName(), m);
                    }
                }
            }
        }
    }

    public static void callJs(JSONObject jsonObject,String jsClass){
        // For example, {"cmd":"a'b"} with class NativeJs becomes
        // NativeJs.onExecuteJs('{"cmd":"a\'b"}'), because the quote is escaped before formatting.
        String jsCode = String.format("%s.%s('%s')", jsClass,JS_METHOD,escapeJsString(jsonObject.toString()));
        byte[] bytes = jsCode.getBytes();
        try {
            final String string = new String(bytes, StandardCharsets.UTF_8);
            log(string);
            // evalString is deferred to the game thread, so callJs returns before the script runs.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(string);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * getDouble, getInt and getStr print the stack trace and return 0 or an empty string when the
     * key is missing or its value cannot be converted.
     */
    public static double getDouble(JSONObject args,String key){
        try {
            return  args.getDouble(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    public static int getInt(JSONObject args,String key){
        try {
            return  args.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    public static String getStr(JSONObject args,String key){
        try {
            return  args.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void hotUpdateCallJs(JSONObject jsonObject,String jsClass){
        String jsCode = String.format("%s.%s('%s')", jsClass,HotUpdate_JS_METHOD,escapeJsString(jsonObject.toString()));
        byte[] bytes = jsCode.getBytes();
        try {
            final String string = new String(bytes, StandardCharsets.UTF_8);
            log(string);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(string);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void log(String obj){
        Log.d("native_java",obj);
    }

    /**
     * Escapes backslash, single quote, CR, LF and the separators U+2028 and U+2029, which would
     * otherwise end or break the single-quoted literal. Backslash is escaped too, so escapes
     * already in the JSON text survive one round of JavaScript parsing.
     */
    private static String escapeJsString(String value){
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void toLogicCmd(JSONObject jsonObject){
        callJs(jsonObject,JS_CLASS);
    }
    public static void toUpdateLogicCmd(JSONObject jsonObject){
        hotUpdateCallJs(jsonObject,JS_CLASS);
    }
    public static void toLogicCmd(JSONObject jsonObject,String jsClass){
        callJs(jsonObject,jsClass);
    }
    /**
     * Wraps cmd as {"cmd": cmd} and sends it to NativeJs; a failure while building the JSON is
     * printed rather than thrown.
     */
    public static void toLogicCmd(String cmd, GLSurfaceView surfaceView){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd",cmd);
            callJs(jsonObject,JS_CLASS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void toLogicCmd(String cmd,String jsClass){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd",cmd);
            callJs(jsonObject,jsClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
