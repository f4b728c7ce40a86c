/*
 * Runs NsdHelper against Robolectric's NsdManager shadow, which only records the discovery and
 * resolve listeners. The test takes those listeners out and calls them as the network would. The
 * first test registers the device's own service, reports three found services, checks that only
 * NAS is being resolved until it answers, and then lets Laptop follow so that both reach the
 * listener. The second checks that a failed resolve moves on to the next service, and that the
 * service can be registered again after tearDown.
 */
package com.peldavo.nplayer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;

/**
 * Finding the WebDAV servers of the local network: Robolectric's NsdManager records the requests
 * and the test answers them as the network would. The device's own service is passed over, and
 * the others are resolved one at a time and handed on in the order they were found.
 */
@RunWith(RobolectricTestRunner.class)
public class NsdHelperTest {

    /**
     * A port of 0 gives a found but unresolved service, with only a name and a type. A positive
     * port adds the loopback host and the port, as a resolved answer has them.
     */
    private static NsdServiceInfo service(String name, int port) throws Exception {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(NsdHelper.WEBDAV_SERVICE_TYPE);
        if (port > 0) {
            info.setHost(InetAddress.getByName("127.0.0.1"));
            info.setPort(port);
        }
        return info;
    }

    @Test
    public void webDavServersAreResolvedOneAtATimeAndReported() throws Exception {
        NsdHelper nsd = new NsdHelper(ApplicationProvider.getApplicationContext());
        nsd.initializeNsd();
        List<String> found = new ArrayList<>();
        nsd.setOnServiceFoundListener(info -> found.add(info.getServiceName() + ":" + info.getPort()));
        nsd.registerService("nPlayer : 10.0.0.2:8080", 8080);
        nsd.discoverServices(NsdHelper.WEBDAV_SERVICE_TYPE);
        // Runs whatever the helper posted while registering and starting discovery, so the
        // discovery listener is in place before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNsdManager network = Shadow.extract(nsd.getNsdManager());
        NsdManager.DiscoveryListener discovery = network.getDiscoveryListeners(NsdHelper.WEBDAV_SERVICE_TYPE).get(0);
        // This first service has the name the device registered for itself, so it is passed over.
        discovery.onServiceFound(service("nPlayer : 10.0.0.2:8080", 0));
        discovery.onServiceFound(service("NAS", 0));
        discovery.onServiceFound(service("Laptop", 0));
        // Neither the device's own service nor Laptop has a resolve listener yet. Because services
        // resolve one at a time, Laptop waits while NAS is pending.
        assertNull(network.getResolveListeners(service("nPlayer : 10.0.0.2:8080", 0)));
        assertNull(network.getResolveListeners(service("Laptop", 0)));

        network.getResolveListeners(service("NAS", 0)).get(0).onServiceResolved(service("NAS", 8081));
        // Once NAS is resolved, the queued resolve of Laptop has started, so its listener can now
        // be found and answered.
        network.getResolveListeners(service("Laptop", 0)).get(0).onServiceResolved(service("Laptop", 8082));
        shadowOf(Looper.getMainLooper()).idle();
        // The ports come from the resolved infos, and the order is the order in which the services
        // were found.
        assertEquals(List.of("NAS:8081", "Laptop:8082"), found);
    }

    @Test
    public void aServerThatFailsToResolveDoesNotHoldUpTheOthersAndSharingRestarts() throws Exception {
        NsdHelper nsd = new NsdHelper(ApplicationProvider.getApplicationContext());
        nsd.initializeNsd();
        nsd.discoverServices(NsdHelper.WEBDAV_SERVICE_TYPE);
        ShadowNsdManager network = Shadow.extract(nsd.getNsdManager());
        NsdManager.DiscoveryListener discovery = network.getDiscoveryListeners(NsdHelper.WEBDAV_SERVICE_TYPE).get(0);
        discovery.onServiceFound(service("NAS", 0));
        discovery.onServiceFound(service("Laptop", 0));
        // A failed NAS resolve ends its turn, so exactly one resolve listener is now waiting, for
        // Laptop.
        network.getResolveListeners(service("NAS", 0)).get(0).onResolveFailed(service("NAS", 0), NsdManager.FAILURE_INTERNAL_ERROR);
        assertEquals(1, network.getResolveListeners(service("Laptop", 0)).size());

        nsd.registerService("nPlayer", 8080);
        nsd.tearDown();
        // Registering again after tearDown must not throw, which shows that tearDown leaves the
        // helper able to register afresh.
        nsd.registerService("nPlayer", 8080);
    }
}
