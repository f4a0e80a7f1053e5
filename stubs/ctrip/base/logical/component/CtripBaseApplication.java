package ctrip.base.logical.component;

import android.content.res.AssetManager;

import ctrip.android.host.HostBusObject;
import ctrip.android.host.HotelBusObject;
import ctrip.android.host.HostCityBusObject;
import ctrip.android.schedule.jan.ScheduleBusObjectJan;
import ctrip.business.bus.Bus;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * Stand-in for the host app's application (the one the manifest names). Like the app's bundle
 * loader, it adds the module's resource apk (built into the class path as ctrip_schedule_module.apk)
 * to its AssetManager, so the module's 0x48 resources resolve beside the host's 0x7f ones. It
 * registers the module's bus object under "ctsJan", as the host app does, and the bus objects of
 * the host and of its other businesses (hotel, flight, train) that the module calls.
 */
public class CtripBaseApplication extends ctrip.base.component.CtripBaseApplication {

    public static CtripBaseApplication getInstance() {
        return (CtripBaseApplication) ctrip.base.component.CtripBaseApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addModuleResources();
        Bus.register(new ScheduleBusObjectJan("ctsJan"));
        Bus.register(new HostBusObject());
        Bus.register(new HostBusObject("schedule"));
        Bus.register(new HotelBusObject());
        Bus.register(new HostCityBusObject("flight"));
        Bus.register(new HostCityBusObject("train"));
    }

    private void addModuleResources() {
        URL apk = CtripBaseApplication.class.getClassLoader().getResource("ctrip_schedule_module.apk");
        if (apk == null) {
            throw new IllegalStateException("ctrip_schedule_module.apk is not on the class path");
        }
        try {
            AssetManager assets = getAssets();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assets, new File(apk.toURI()).getAbsolutePath());
        } catch (Exception e) {
            throw new IllegalStateException("module resources could not be added", e);
        }
    }
}
