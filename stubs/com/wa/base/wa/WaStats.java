// Stand-in (stubs/) for the WA stats SDK's core, outside code that can't be had.
package com.wa.base.wa;

import com.wa.base.wa.config.StatsConfig;
import com.wa.base.wa.encoding.StringEncoder;
import com.wa.base.wa.threads.ThreadDispatcher;
import com.wa.base.wa.upload.BaseStatsSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the WA stats SDK's core (the SDK can't be had): it keeps the logged events as
 * text lines and, on a flush, posts them with a header line through the app's BaseStatsSender.
 * Each line is "key=value" pairs separated by '`'; events that fail to upload are kept for the
 * next flush.
 */
public final class WaStats {
    private static String appKey;
    private static final HashMap<String, StatsConfig> groups = new HashMap<String, StatsConfig>();
    private static String[] headerFields = new String[0];
    private static String[] eventFields = new String[0];
    private static ParamsBase params;
    private static final ArrayList<String> pending = new ArrayList<String>();

    public static void init(String key) {
        appKey = key;
    }

    public static void registerCategory(String group, StatsConfig config) {
        groups.put(group, config);
    }

    /** The first names go into every upload's header, the second into every event. */
    public static void setHeaderFields(String[] header, String[] perEvent) {
        headerFields = header;
        eventFields = perEvent;
    }

    public static void setParamsProvider(ParamsBase provider) {
        params = provider;
    }

    /** A field whose value can't be had is left out. */
    static String value(String name) {
        try {
            return params == null ? null : params.getValue(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void add(String group, StatEvent event) {
        LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("lt", "ev");
        fields.put("grp", group);
        fields.putAll(event.fields);
        for (String name : eventFields) {
            fields.put(name, value(name));
        }
        synchronized (pending) {
            pending.add(line(fields));
        }
    }

    /** Reason 4 (a crash) uploads on the calling thread, any other on the background thread. */
    public static void flush(int reason) {
        final BaseStatsSender sender = BaseStatsSender.getInstance();
        if (sender == null) {
            return;
        }
        Runnable upload = new Runnable() {
            @Override
            public void run() {
                upload(sender);
            }
        };
        if (reason == 4) {
            upload.run();
        } else {
            ThreadDispatcher.post2(2, upload);
        }
    }

    private static void upload(BaseStatsSender sender) {
        ArrayList<String> lines;
        synchronized (pending) {
            if (pending.isEmpty() || !sender.isNetworkConnected()) {
                return;
            }
            lines = new ArrayList<String>(pending);
            pending.clear();
        }
        StringBuilder body = new StringBuilder(line(header(sender)));
        for (String line : lines) {
            body.append('\n').append(line);
        }
        if (!sender.send(body.toString().getBytes())) {
            synchronized (pending) {
                pending.addAll(0, lines);
            }
        }
    }

    private static LinkedHashMap<String, String> header(BaseStatsSender sender) {
        LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("lt", "hd");
        fields.put("app", appKey);
        fields.put("pid", sender.getProductId());
        fields.put("utdid", sender.getUtdid());
        for (String name : headerFields) {
            fields.put(name, value(name));
        }
        if (params != null) {
            HashMap names = new HashMap();
            params.fillDefaultFields(names);
            params.fillLowPriorityFields(names);
            for (Object name : new TreeMap(names).keySet()) {
                fields.put((String) name, value((String) name));
            }
        }
        try {
            fields.putAll(sender.getDashboardInfo());
        } catch (RuntimeException e) {
            // the dashboard fields are left out
        }
        return fields;
    }

    private static String line(Map<String, String> fields) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                builder.append(field.getKey()).append('=').append(StringEncoder.encodeIfNeeded(field.getValue())).append('`');
            }
        }
        return builder.toString();
    }
}
