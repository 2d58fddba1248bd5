/*
 * Wraps a Jettison JSON object with typed accessors for three fixed keys, Exception, Result and
 * ResultCode; the constructors only pass through to JSONObject.
 */
package com.syvelio.at.utils.webservice;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.json.JSONTokener;

public class AnswerObject extends JSONObject {

    public AnswerObject() {
    }

    public AnswerObject(JSONObject jo, String[] names) throws JSONException {
        super(jo, names);
    }

    public AnswerObject(JSONTokener x) throws JSONException {
        super(x);
    }

    public AnswerObject(Object object, String[] names) {
        super(object, names);
    }

    public AnswerObject(String string) throws JSONException {
        super(string);
    }

    /**
     * Each setter overwrites any earlier value under its key; a JSONException from put is printed
     * and swallowed, so callers never see it.
     */
    public void setException(String ExceptionText) {
        try {
            this.put("Exception", ExceptionText);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void setResult(Object Result) {
        try {
            this.put("Result", Result);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void setResultCode(Integer ResultCode) {
        try {
            this.put("ResultCode", ResultCode);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The getters return null when the key is absent or cannot be read as the requested type,
     * after printing the stack trace.
     */
    public String getException() {
        try {
            return this.getString("Exception");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * getJSONObject fails unless the stored value is a JSONObject, so a Result set as a string or
     * number comes back here as null.
     */
    public JSONObject getResult() {
        try {
            return this.getJSONObject("Result");
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public Integer getResultCode() {
        try {
            return this.getInt("ResultCode");
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
