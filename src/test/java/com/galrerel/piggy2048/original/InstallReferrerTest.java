/*
 * Registers a store package with a chosen versionCode and a bindable referrer service in
 * Robolectric's package manager, with the bind intent wired to InstallReferrerServiceStandIn's
 * binder. It then opens MainActivity through GameRun. The tests count bound connections to see
 * whether a bind happened. They read MainActivity's private mReferrerDetails and its toInfo text
 * by reflection to see what the bind left behind. The static resultCode chooses the service's
 * answer: 0 from setUp yields details, -2 yields none.
 */
package com.galrerel.piggy2048.original;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

import standin.InstallReferrerServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's install-referrer service: MainActivity binds it when a store app that exposes it is installed. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    /**
     * The bind intent must carry this action to match the filter registered for the service.
     */
    private static final String ACTION = "com.onestore.android.external.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final String STORE = "com.skt.skaf.A000Z00040";
    private GameRun run;

    @Before
    public void setUp() {
        run = new GameRun();
        // resultCode is static, so every test starts from 0 and only the error test changes it.
        InstallReferrerServiceStandIn.resultCode = 0;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Installs the store app with this versionCode and its referrer service (the stand-in) for the bind. */
    private void installStore(int versionCode) {
        PackageInfo store = new PackageInfo();
        store.packageName = STORE;
        // versionCode decides whether MainActivity binds at all: 60700 and 70000 are bound, 60699
        // is not.
        store.versionCode = versionCode;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = STORE;
        ShadowPackageManager pm = shadowOf(run.app.getPackageManager());
        pm.installPackage(store);
        ComponentName service = new ComponentName(STORE, "com.onestore.android.external.installreferrer.GetInstallReferrerService");
        pm.addServiceIfNotPresent(service);
        // Both the service and its intent filter are registered so the package manager can resolve
        // the bind intent to the service.
        pm.addIntentFilterForService(service, new IntentFilter(ACTION));
        Intent bind = new Intent(ACTION).setComponent(service);
        // Robolectric hands this binder to any bindService with an equal intent, so the intent
        // carries both the action and the component.
        shadowOf(run.app).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                Robolectric.setupService(InstallReferrerServiceStandIn.class).onBind(bind));
    }

    private Object referrerDetails() throws Exception {
        // mReferrerDetails stays null when no bind happened or when the service answered with an
        // error.
        Field details = MainActivity.class.getDeclaredField("mReferrerDetails");
        details.setAccessible(true);
        return details.get(run.activity);
    }

    private String info(Object details) throws Exception {
        // toInfo is looked up on the details object's own class with getDeclaredMethod, and
        // setAccessible lets a non-public method be called.
        java.lang.reflect.Method toInfo = details.getClass().getDeclaredMethod("toInfo");
        toInfo.setAccessible(true);
        return (String) toInfo.invoke(details);
    }

    @Test
    public void theGameBindsTheStoresServiceAndKeepsTheReferrerDetails() throws Exception {
        installStore(60700);
        run.open();

        // Exactly one connection is bound after open.
        assertEquals(1, shadowOf(run.app).getBoundServiceConnections().size());
        assertEquals("onestorePid:standin-pid,installReferrer:utm_source=standin&utm_campaign=install,"
                + "referrerClickTimeStampSeconds=1700000000", info(referrerDetails()));
    }

    @Test
    public void anOlderStoreIsNotBound() throws Exception {
        installStore(60699);
        run.open();
        assertTrue(shadowOf(run.app).getBoundServiceConnections().isEmpty());
        assertNull(referrerDetails());
    }

    @Test
    public void anErrorAnswerKeepsNoDetails() throws Exception {
        InstallReferrerServiceStandIn.resultCode = -2;
        installStore(70000);
        run.open();
        // The bind still happens; only the details are dropped on the error answer.
        assertEquals(1, shadowOf(run.app).getBoundServiceConnections().size());
        assertNull(referrerDetails());
    }
}
