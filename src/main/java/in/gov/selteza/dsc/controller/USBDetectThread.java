package in.gov.selteza.dsc.controller;

import java.util.List;

import javax.usb.UsbConfiguration;
import javax.usb.UsbDevice;
import javax.usb.UsbException;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;
import javax.usb.UsbServices;

/**
 * @function Polls the USB bus to detect signing devices being plugged in on
 *           Desktop Machines
 *
 */
public class USBDetectThread implements Runnable {

	/**
	 * The counts are static, so every instance shares them. The first poll records a baseline, and
	 * later polls compare against the previous one.
	 */
	private static int oldCount = 0;
	private static int newCount = 0;
	private static int tempCount = 0;

	/**
	 * This flag is static and never reset, so only the first thread ever takes the baseline.
	 */
	static boolean restart = false;
	Thread t;

	/**
	 * This field is volatile, so stop() from another thread is seen by the loop.
	 */
	private volatile boolean exit = false;

	public USBDetectThread() {
		t = new Thread(this);
		System.err.println("Starting the thread.");
		t.start();

	}

	@Override
	public void run() {

		while (!exit) {

			try {
				// The poll runs every 200 ms. An interrupt is printed and ignored, so only exit
				// ends the loop.
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			try {
				UsbServices services = UsbHostManager.getUsbServices();

				findDevices(services.getRootUsbHub());
				// Must be reset after each scan, because findDevices accumulates into tempCount.
				tempCount = 0;

				if (!restart) {

					oldCount = newCount;
					restart = true;
				}
				// Only an increase is reported. A removal just lowers the baseline.
				if (newCount > oldCount) {

					oldCount = newCount;

					System.out.println("Signing device detected. Starting DSC Signer Service.....");
				} else {

					oldCount = newCount;
				}

			} catch (SecurityException | UsbException e) {
				e.printStackTrace();
			}

		}
	}

	// End of run method

	public void stop() {
		System.err.println("Stopping the thread.");
		exit = true;
	}

	/**
	 * Each recursive call overwrites newCount with the running total, so the total is final only
	 * after the outermost call. An early return of a non-null result would skip that final
	 * assignment.
	 */
	private static UsbDevice findDevices(UsbHub node) {

		List<UsbDevice> attachedUsbDevices = (List<UsbDevice>) node.getAttachedUsbDevices();
		for (UsbDevice device : attachedUsbDevices) {

			if (device.isUsbHub()) {
				UsbDevice tmp = findDevices((UsbHub) device);
				if (tmp != null)
					return tmp;
				continue;
			} else {

				// interface class 11 (0x0B) is the smart card class
				if (matchesUSBClassType(device, (byte) 11)) {
					tempCount++;
				}
			}

		}
		newCount = tempCount;
		return null;
	}

	private static boolean matchesUSBClassType(final UsbDevice usbDevice, byte usbClassType) {
		boolean matchingType = false;
		// A device with no active configuration makes this null, and it is not counted.
		UsbConfiguration config = usbDevice.getActiveUsbConfiguration();
		if (config == null) {
			return matchingType;
		}
		for (UsbInterface iface : (List<UsbInterface>) config.getUsbInterfaces()) {
			if (iface.getUsbInterfaceDescriptor().bInterfaceClass() == usbClassType) {
				matchingType = true;
				break;
			}
		}
		return matchingType;
	}

}
