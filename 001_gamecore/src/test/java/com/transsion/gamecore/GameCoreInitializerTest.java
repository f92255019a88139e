package com.transsion.gamecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.transsion.athenacust.AthenaCust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCoreInitializerTest {

    @Test
    public void initReadsTheEnvSectionAndReportsThePackageCheck() throws Exception {
        GameCoreInitializer core = TestSupport.init("debug");
        assertEquals("debug-appkey", core.appKey);
        assertEquals("debug-hs-banner", core.getBannerUnitId());
        assertTrue(AthenaCust.EVENTS.toString(), AthenaCust.EVENTS.stream()
                .anyMatch(e -> "startAHA".equals(e.data.getString("action"))));
    }
}
