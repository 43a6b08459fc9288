// Stand-in (stubs/) for the WA stats SDK's field provider, outside code that can't be had.
package com.wa.base.wa;

import java.util.HashMap;

/**
 * Stand-in for the WA stats SDK's field provider (the SDK can't be had): the app answers field
 * values by name and lists the fields that go into every upload's header.
 */
public abstract class ParamsBase {

    public abstract String getValue(String fieldName);

    public abstract void fillDefaultFields(HashMap defaultFields);

    public abstract void fillLowPriorityFields(HashMap lowPriorityFields);
}
