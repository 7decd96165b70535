package in.gov.selteza.dsc.controller;

import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.usb.UsbDevice;
import javax.usb.UsbHub;

import org.junit.Test;

/**
 * The USB poll's scan of the bus, with a hub and a device made as proxies of the javax.usb
 * interfaces.
 */
public class USBDetectThreadTest {

	@Test
	public void deviceWithoutActiveConfigurationIsSkipped() throws Exception {
		// not a hub, and no active configuration: every other call answers null
		UsbDevice device = (UsbDevice) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { UsbDevice.class },
				(proxy, method, args) -> method.getName().equals("isUsbHub") ? Boolean.FALSE : null);
		// Every method of the hub proxy answers a one-element list holding the device.
		UsbHub hub = (UsbHub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { UsbHub.class },
				(proxy, method, args) -> Collections.singletonList(device));
		// findDevices is private and static, so it is reached by reflection and invoked with a
		// null target.
		Method findDevices = USBDetectThread.class.getDeclaredMethod("findDevices", UsbHub.class);
		findDevices.setAccessible(true);
		// A bus whose only device has no active configuration yields null.
		assertNull(findDevices.invoke(null, hub));
	}
}
