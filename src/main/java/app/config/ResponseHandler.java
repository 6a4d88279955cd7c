/*
 * Declares a continuation-based request that sends a string map body and reports the outcome to a
 * JSON success callback or a string failure callback.
 */
package app.config;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public interface ResponseHandler{
    public Object request(Map<String, String> body, Function2<? super JSONObject, ? super Continuation<? super Unit>, ? extends Object> onSuccess, Function2<? super String, ? super Continuation<? super Unit>, ? extends Object> onFailure,  Continuation<? super Unit> continuation);

}
