/*
 * Checks that MPush.setAlias, given a number and an alias, leads to the alias being the first
 * message logged under the empty tag.
 */
package com.melvirex.pht.push;

import static org.junit.Assert.assertEquals;

import com.melvirex.pht.example.AppSandbox;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PushModuleTest extends AppSandbox {

    @Test
    public void setAliasReachesTheReceiver() throws Exception {
        start().run("MPush.setAlias 7 \"tom\"");
        assertEquals("tom", ShadowLog.getLogsForTag("").get(0).msg);
    }
}
