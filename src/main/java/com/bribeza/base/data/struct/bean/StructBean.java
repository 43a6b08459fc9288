/*
 * Adds a text path to the record base. parse reads response text as a JSON value and lets a fresh
 * struct read it against the declared fields; only after that succeeds does it hand the struct to
 * parseFrom. onResult routes a fetch's result into parse.
 */
package com.bribeza.base.data.struct.bean;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base of the data beans: a {@link StructRecord} that also parses the response text the server
 * sends, a JSON object keyed by the field names the bean's createStruct declares.
 */
public abstract class StructBean extends StructRecord implements com.bribeza.framework.widget.ResultCallback {

    /**
     * Fills this bean from response text. Text that is no JSON object, or whose values do not fit
     * the declared fields, is refused: false, and the bean is left as it was.
     */
    public final boolean parse(String text) {
        if (text == null) {
            return false;
        }
        Struct struct = createStruct();
        try {
            // nextValue reads only the first JSON value, so a top-level array, string or number
            // fails the check below.
            Object json = new JSONTokener(text).nextValue();
            if (!(json instanceof JSONObject) || !struct.readJson((JSONObject) json)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
        return parseFrom(struct);
    }

    /**
     * Takes the response text that a fetch hands over.
     */
    @Override
    public final void onResult(Object object) {
        if (object instanceof String) {
            // Results that are not text are ignored, and parse's answer is not passed on.
            parse((String) object);
        }
    }
}
