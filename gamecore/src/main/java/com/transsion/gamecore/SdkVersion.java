package com.transsion.gamecore;

import androidx.annotation.NonNull;

/**
 * Immutable description of one SDK; id is the key used by SdkManager.
 */
public final class SdkVersion {

    @NonNull
    public final String id;
    @NonNull
    public final String statisticsKey;
    @NonNull
    public final String versionName;

    /**
     * @param id                 sdk id
     * @param statisticsKey      statistics user property key
     * @param versionName        sdk version name
     */
    public SdkVersion(
            @NonNull String id,
            @NonNull String statisticsKey,
            @NonNull String versionName
    ) {
        this.id = id;
        this.statisticsKey = statisticsKey;
        this.versionName = versionName;
    }
}
