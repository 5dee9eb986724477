// Stands in for DSBridge's DWebView (wendu.dsbridge): a WebView whose page calls reach the
// @JavascriptInterface methods of the objects registered under a namespace.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The page calls window._dsbridge.call("namespace.method", args), where args is the JSON text
 * {"data": argument, "callback": "name of a page function"} (both optional) and a method without a
 * namespace is looked up in the default one. The call returns the JSON text {"code": 0, "data":
 * result}, or {"code": -1, "message": reason} when the call cannot be made. A method of the form
 * (Object, CompletionHandler) answers later: the page function named by "callback" then gets the
 * same {"code": 0, "data": result} object.
 */
public class DWebView extends WebView {
    private static final String BRIDGE_NAME = "_dsbridge";

    /**
     * Registered objects by namespace; "" is the default namespace.
     */
    private final Map<String, Object> mJavascriptObjects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new BridgeDispatcher(), BRIDGE_NAME);
    }

    /**
     * Registers object under namespace (null is the default namespace), replacing the object
     * registered there before. Only its public @JavascriptInterface methods taking (Object) or
     * (Object, CompletionHandler) can be called from the page.
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        mJavascriptObjects.put(namespace, object);
    }

    /**
     * The one object the page's JavaScript sees. Its calls arrive on the WebView's JavaScript
     * thread, and the registered methods run there too.
     */
    private class BridgeDispatcher {

        @JavascriptInterface
        public String call(String method, String args) {
            try {
                String namespace = "";
                String name = method;
                int dot = method.lastIndexOf('.');
                if (dot >= 0) {
                    namespace = method.substring(0, dot);
                    name = method.substring(dot + 1);
                }
                Object object = mJavascriptObjects.get(namespace);
                if (object == null) {
                    return error("no object in namespace \"" + namespace + "\"");
                }

                Object data = null;
                String callback = null;
                if (args != null && !args.isEmpty()) {
                    JSONObject json = new JSONObject(args);
                    data = json.opt("data");
                    if (data == JSONObject.NULL) {
                        data = null;
                    }
                    callback = json.optString("callback", null);
                }

                Method asyncMethod = findMethod(object, name, Object.class, CompletionHandler.class);
                if (asyncMethod != null) {
                    asyncMethod.invoke(object, data, new CallbackHandler<>(callback));
                    return result(null);
                }
                Method syncMethod = findMethod(object, name, Object.class);
                if (syncMethod == null) {
                    return error("no method " + method);
                }
                return result(syncMethod.invoke(object, data));
            } catch (InvocationTargetException e) {
                return error(String.valueOf(e.getCause()));
            } catch (Exception e) {
                return error(String.valueOf(e));
            }
        }
    }

    /**
     * Runs the page function named when the call was made with the result, on the UI thread. A
     * call made without a callback name drops the result.
     */
    private class CallbackHandler<T> implements CompletionHandler<T> {
        private final String mCallback;

        CallbackHandler(String callback) {
            mCallback = callback;
        }

        @Override
        public void complete(T retValue) {
            if (mCallback == null || mCallback.isEmpty()) {
                return;
            }
            String script = mCallback + "(" + result(retValue) + ")";
            post(() -> evaluateJavascript(script, null));
        }
    }

    /**
     * The public method with these parameters, if it is marked @JavascriptInterface.
     */
    private static Method findMethod(Object object, String name, Class<?>... parameterTypes) {
        try {
            Method method = object.getClass().getMethod(name, parameterTypes);
            return method.isAnnotationPresent(JavascriptInterface.class) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String result(Object value) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 0);
            json.put("data", value == null ? JSONObject.NULL : value);
            return json.toString();
        } catch (JSONException e) {
            return error(String.valueOf(e));
        }
    }

    private static String error(String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", -1);
            json.put("message", message);
            return json.toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }
}
