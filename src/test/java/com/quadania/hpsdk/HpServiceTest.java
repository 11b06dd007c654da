/*
 * Turns on Robolectric's binding of manifest-declared services for this class only. After the main
 * looper runs, the test checks that HpStub holds a binder whose interface descriptor is the
 * service's class name.
 */
package com.quadania.hpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.os.Looper;

import com.quadania.mobileappsdk.common.SdkTestBase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HpServiceTest extends SdkTestBase {

    /** Robolectric creates and binds the services the manifest declares, as the system does. */
    @BeforeClass
    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void fakeServices() {
        // Clearing the property after the class gives later test classes Robolectric's default,
        // non-binding service behaviour.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void sdkStartBindsTheProtectionServiceAndGetsItsBinder() throws Exception {
        // Idling runs queued main-looper work, such as service connection callbacks, before the
        // binder is read.
        shadowOf(Looper.getMainLooper()).idle();
        IBinder binder = HpStub.getService();
        assertNotNull(binder);
        assertEquals("com.quadania.hpsdk.HpService", binder.getInterfaceDescriptor());
    }
}
