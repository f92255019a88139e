// Stand-in for the maker's com.transsion.core library (not available here): only the members this project calls, doing the real work.
package com.transsion.core.log;

import android.util.Log;

/**
 * A logger configured through its {@link Builder}: global tag, on/off switch, caller head and border.
 */
public class ObjectLogUtils {

    private static final String BORDER = "────────────────────────────────────────";

    private final Builder builder;

    private ObjectLogUtils(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    public void i(Object... contents) {
        log(Log.INFO, contents);
    }

    public void d(Object... contents) {
        log(Log.DEBUG, contents);
    }

    public void e(Object... contents) {
        log(Log.ERROR, contents);
    }

    private void log(int priority, Object... contents) {
        if (!builder.logSwitch) {
            return;
        }
        StringBuilder body = new StringBuilder();
        if (contents != null) {
            for (Object content : contents) {
                if (content instanceof Throwable) {
                    body.append(Log.getStackTraceString((Throwable) content));
                } else {
                    body.append(content);
                }
            }
        } else {
            body.append("null");
        }
        String msg = body.toString();
        if (builder.logHeadSwitch) {
            msg = callerHead() + ": " + msg;
        }
        if (builder.borderSwitch) {
            msg = BORDER + "\n" + msg + "\n" + BORDER;
        }
        Log.println(priority, builder.globalTag, msg);
    }

    private static String callerHead() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            if (!element.getClassName().equals(ObjectLogUtils.class.getName())) {
                String className = element.getClassName();
                className = className.substring(className.lastIndexOf('.') + 1);
                return className + "." + element.getMethodName() + "(" + element.getFileName()
                        + ":" + element.getLineNumber() + ")";
            }
        }
        return "";
    }

    public static class Builder {

        private volatile String globalTag = "";
        private volatile boolean logSwitch = true;
        private volatile boolean logHeadSwitch = true;
        private volatile boolean borderSwitch = true;

        public Builder setGlobalTag(String tag) {
            this.globalTag = tag == null ? "" : tag;
            return this;
        }

        public Builder setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public Builder setLogHeadSwitch(boolean logHeadSwitch) {
            this.logHeadSwitch = logHeadSwitch;
            return this;
        }

        public Builder setBorderSwitch(boolean borderSwitch) {
            this.borderSwitch = borderSwitch;
            return this;
        }

        public ObjectLogUtils create() {
            return new ObjectLogUtils(this);
        }
    }
}
