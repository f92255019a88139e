/*
 * Action names written into the action_module attribute of analytics events; GameCoreStatTracker
 * uses create, login, request and sync.
 */
package com.transsion.gamecore.statistics;

public interface Actions {

    String REQUEST = "request";
    String LOAD = "load";
    String SHOW = "show";
    String CLOSED = "closed";
    String OPEN = "open";
    String CLICKED = "clicked";
    String CREATE = "create";
    String LOGIN = "login";
    String SYNC = "sync";
    String READ = "read";
    String INIT = "init";
    String UPLOAD = "upload";
    String PAY = "pay";
    String VERIFY = "verify";
    String PROCESSES = "processes";
}
