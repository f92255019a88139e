/*
 * Plain data holder: a list of modules, each with a position key and activity entries giving a
 * key, an image and a jump URL.
 */
package com.transsion.gamecore.bean;

import java.util.List;

public class BackInterceptResponse {
    public List<Module> list;

    public static class Module {
        public String positionKey;
        public List<ActivityInfo> activity;
    }

    public static class ActivityInfo {
        public String key;
        public String image;
        public String jump_url;
    }

}
