/*
 * Values for the ACTION_MODULE attribute naming the operation an Athena event reports; the tracker
 * uses CREATE, LOGIN and REQUEST, the last for permission requests.
 */
package com.transsion.gamecore.statistics;

public interface Actions {

    //权限申请
    String REQUEST = "request";

    String LOAD = "load";

    String SHOW = "show";

    String CLOSED = "closed";

    String OPEN = "open";

    String CLICKED = "clicked";

    String CREATE = "create";

    String LOGIN = "login";

    String READ = "read";

    String INIT = "init";

    String UPLOAD = "upload";

    String PAY = "pay";

    String VERIFY = "verify";

    String PROCESSES = "processes";
}
