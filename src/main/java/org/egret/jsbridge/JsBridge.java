/*
 * Singleton bridge that passes messages between JavaScript and Java through PluginHelper, using
 * JSON objects with functionName and value fields. registerCallback stores handlers that have a
 * callBack(String) method, and register adds the bridge as a plugin listener. Incoming text
 * arrives in a, is parsed, and the value is passed by reflection to the handler stored under
 * functionName. sendToJs builds the same JSON shape and posts it. release removes the listener and
 * clears the instance.
 */
package org.egret.jsbridge;

import java.util.HashMap;

import org.egret.android.util.ReflectUtil;
import org.egret.egretframeworknative.e;
import org.egret.egretframeworknative.egretjni.PluginHelper;
import org.egret.egretframeworknative.egretjni.PluginHelper$PluginListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsBridge implements PluginHelper$PluginListener {

    private static JsBridge instance = null;
    /**
     * Maps function name to handler. Registering the same name again replaces the earlier handler.
     */
    private HashMap callbacks = new HashMap();
    public static JsBridge getInstance()
    {
        if(instance == null) {
            instance = new JsBridge();
        }
        return instance;
    }
    public static void release() {
        PluginHelper.removePluginLlistener(instance);
        instance = null;
    }
    @Override
    public void a(String info) {

        e.c("ExternalInterface", "recivedInfo info = " + info);
        String functionName=null;
        String send = null;
        try {
            JSONTokener jsonParser1 = new JSONTokener(info);
            JSONObject jsonObj =new JSONObject(jsonParser1);
            // getString throws JSONException when a key is absent, so a message without either
            // field ends in the catch and is dropped.
            functionName = jsonObj.getString("functionName");
            send = jsonObj.getString("value");
            if(functionName == null || send == null) return ;
        } catch (JSONException ex) {
            return;
        }

        // For example, {"functionName":"login","value":"abc"} looks up "login" and then calls its
        // handler's callBack("abc"). Names with no handler stop here.
        Object obj = callbacks.get(functionName);
        if(obj == null)
        {
            e.e("ExternalInterface", "调用了java没有注册的方法:" + functionName);
            return;
        }

        ReflectUtil.callMethod(obj, "callBack", new Class[]{String.class}, new Object[]{send});

    }


    /**
     * value is stored as a string field. sendToJs("pay", "{\"id\":1}") therefore posts
     * {"functionName":"pay","value":"{\"id\":1}"}, and the JS side must parse the value again.
     */
    public void sendToJs(String functionName, String value){
        //java 调用js 的方法传输的data也是JSON格式，所以这里直接写JsonObject
        JSONObject object = new JSONObject();
        //传value对象
        try {
            object.put("functionName",functionName);
            object.put("value",value);
        }catch (JSONException e){
            e.printStackTrace();
        }
        //java 调用js 方法的api
        PluginHelper.postInfoToJS(object.toString());
    }
    public boolean registerCallback(String functionName, Object obj) {
        boolean bOk = true;
        // Only objects with a public-style callBack(String) method are accepted. Others are not
        // stored, and false is returned.
        if(ReflectUtil.hasMethod(obj,"callBack", new Class[]{String.class}))
        {
            callbacks.put(functionName, obj);
        }
        else
        {
            bOk =  false;
        }

        return bOk;
    }
    public void register() {
        PluginHelper.addPluginLlistener(this);
    }
}
