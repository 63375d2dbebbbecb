/*
 * Exercises the parameter tree that AutoConfigComponent holds once CpeTestSupport has started the
 * CPE. It covers reading the seeded values, listing names, setting values and attributes with
 * their fault codes, adding and deleting object instances, and reading a changed tree back after a
 * restart. Each test gets a fresh CPE from startCpe, and stopCpe stops it afterwards. Faults are
 * checked by assertFault against the error code carried by AutoconfigManagerException. The same
 * data is also reached through the content provider tables and through the ILocalProviderService
 * binder interface.
 */
package com.valdafen.tm.cpe.autoconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valdafen.tm.common.DomUtility;
import com.valdafen.tm.cpe.CpeTestSupport;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.DeviceInfo;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ManagementServer;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterInfoStruct;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SetParameterAttributesStruct;
import com.valdafen.tm.cpe.service.ILocalProviderService;
import com.valdafen.tm.cpe.service.impl.LocalProviderService;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data model as the CPE joins it: seeded by CpeInitWorker, read and changed by AutoConfigComponent. */
@RunWith(RobolectricTestRunner.class)
public class AutoConfigComponentTest {

	/**
	 * Multi-instance object path used by the add and delete tests; new instances are numbered
	 * beneath it.
	 */
	private static final String HOPS = "Device.LAN.TraceRouteDiagnostics.RouteHops.";
	private static final String HOST = "Device.LAN.IPPingDiagnostics.Host";
	/**
	 * Base URI of the provider whose tab_object and tab_parameter tables the tests query and
	 * insert into.
	 */
	private static final String PROVIDER = "content://com.zalverex.streamnet.datamodel/";

	private CpeTestSupport cpe;
	private AutoConfigComponent tree;

	@Before
	public void startCpe() throws Exception {
		cpe = new CpeTestSupport().start();
		tree = cpe.autoConfig;
	}

	@After
	public void stopCpe() throws Exception {
		cpe.stop();
	}

	/**
	 * Pairs alternating arguments, so ("a","1","b","2") gives {a=1, b=2}. An odd count throws
	 * ArrayIndexOutOfBoundsException, a repeated name keeps its last value, and the HashMap fixes
	 * no order of setting.
	 */
	private static Map<String, String> values(String... nameValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < nameValues.length; i += 2) {
			map.put(nameValues[i], nameValues[i + 1]);
		}
		return map;
	}

	/**
	 * Reads through getParameterValues, so a hidden parameter yields what that call reports rather
	 * than its stored value.
	 */
	private String value(String name) throws Exception {
		return tree.getParameterValues(new String[] { name }).get(0).getValue();
	}

	/**
	 * fail throws AssertionError, which this catch does not take, so a call that succeeds fails
	 * the test. Any other exception propagates.
	 */
	private static void assertFault(int code, Callable<?> call) throws Exception {
		try {
			call.call();
			fail("no fault " + code);
		} catch (AutoconfigManagerException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void seedIsReadOnStartAndEachValuePassesItsSyntax() throws Exception {
		assertTrue(cpe.server.getSettings().isCpeInitSuccess());
		assertEquals("MSTAR", tree.getDeviceInfo().getManufacturer());
		assertEquals("990001", tree.getDeviceInfo().getDeviceId().getOui());
		assertEquals(Integer.valueOf(3600000), tree.getManagementServer().getPeriodicInformInterval());
		List<ParameterNode> all = tree.getParameterValues(new String[] { "Device." });
		// 89 is the count of parameter nodes the seeded tree returns under "Device."; changing the
		// seed changes it.
		assertEquals(89, all.size());
		for (ParameterNode node : all) {
			assertTrue(node.getName(), node.getSyntax().validate(node.getValue()));
		}
	}

	@Test
	public void parameterNamesOfTheNextLevelOrTheWholeSubtree() throws Exception {
		List<String> next = new ArrayList<String>();
		// With true only direct children are listed, 4 under Device.LAN., including sub-objects
		// ending in "."; with false the whole subtree is listed, 23 entries.
		for (ParameterInfoStruct info : tree.getParameterNames("Device.LAN.", true)) {
			next.add(info.getName());
		}
		assertEquals(4, next.size());
		assertTrue(next.contains("Device.LAN.IPAddress"));
		assertTrue(next.contains("Device.LAN.IPPingDiagnostics."));
		assertEquals(23, tree.getParameterNames("Device.LAN.", false).size());
		List<ParameterInfoStruct> url = tree.getParameterNames("Device.ManagementServer.URL", false);
		assertTrue(url.get(0).isWritable());
		assertFalse(tree.getParameterNames("Device.DeviceInfo.Manufacturer", false).get(0).isWritable());
		// 9005 means an unknown path; 9003 means next-level listing was asked of a parameter
		// rather than an object.
		assertFault(9005, () -> tree.getParameterNames("Device.Nothing.", true));
		assertFault(9003, () -> tree.getParameterNames("Device.ManagementServer.URL", true));
	}

	@Test
	public void setValuesAreCheckedAgainstTheirSyntaxAndKept() throws Exception {
		tree.setParameterValues(values("Device.ManagementServer.PeriodicInformInterval", "60000",
				"Device.LAN.IPPingDiagnostics.DiagnosticsState", "Requested"));
		assertEquals("60000", value("Device.ManagementServer.PeriodicInformInterval"));
		assertEquals("Requested", value("Device.LAN.IPPingDiagnostics.DiagnosticsState"));
		// One unknown name faults the batch. The later check that HOST is still "" shows its valid
		// entry was not applied either.
		assertFault(9005, () -> tree.setParameterValues(values("Device.Nothing", "1", HOST, "a")));
		// 70000 fails the port syntax, "Done" fails the DiagnosticsState syntax, and a key longer
		// than 32 characters fails ParameterKey's size limit; each gives 9007.
		assertFault(9007, () -> tree.setParameterValues(values("Device.ManagementServer.STUNServerPort", "70000")));
		assertFault(9007, () -> tree.setParameterValues(values("Device.LAN.IPPingDiagnostics.DiagnosticsState", "Done")));
		assertFault(9007, () -> tree.setParameterValues(values("Device.ManagementServer.ParameterKey",
				"a key longer than thirty-two characters")));
		assertEquals("", value(HOST));
		assertFault(9005, () -> tree.getParameterValues(new String[] { "Device.Nothing" }));

		String password = "Device.ManagementServer.ConnectionRequestPassword";
		((ModifiableParameterNode) tree.getParameterNode(password)).setHidden(true);
		assertEquals("", value(password));
		assertEquals("cpe", tree.getParameterNode(password).getValue());
	}

	@Test
	public void missingNumbersReadAsZero() throws Exception {
		// Wrappers over an empty ModifiableObjectNode return 0 for absent numeric fields instead
		// of throwing; the seeded tree, by contrast, holds STUN port 3478.
		DeviceInfo info = new DeviceInfo(new ModifiableObjectNode());
		assertEquals(0, info.getUpTime());
		assertEquals(0, info.getFirstUseDate());
		ManagementServer server = new ManagementServer(new ModifiableObjectNode());
		assertEquals(0, server.getUDPConnectionRequestAddressNotificationLimit());
		assertEquals(0, server.getSTUNServerPort());
		assertEquals(0, server.getSTUNMaximumKeepAlivePeriod());
		assertEquals(0, server.getSTUNMinimumKeepAlivePeriod());
		assertEquals(3478, tree.getManagementServer().getSTUNServerPort());
	}

	@Test
	public void providerGivesAllColumnsForNoProjection() throws Exception {
		ContentResolver resolver = cpe.context.getContentResolver();
		// A null projection returns every column: 6 in tab_object and 10 in tab_parameter, whose
		// parent column holds the enclosing object path.
		Cursor objects = resolver.query(Uri.parse(PROVIDER + "tab_object"), null, null, null, null);
		assertEquals(6, objects.getColumnCount());
		objects.close();
		Cursor params = resolver.query(Uri.parse(PROVIDER + "tab_parameter"), null, "name=?", new String[] { HOST }, null);
		assertTrue(params.moveToNext());
		assertEquals(10, params.getColumnCount());
		assertEquals("Device.LAN.IPPingDiagnostics.", params.getString(params.getColumnIndexOrThrow("parent")));
		params.close();
	}

	@Test
	public void notificationOfTheAddObjectModelIsKept() throws Exception {
		// "A.{i}." is a multi-instance template. genInstance with instance 1 expands it to A.1.P
		// and A.1.Q, each keeping its template's activeNotify.
		String model = "<model><object name='A.{i}.'>"
				+ "<parameter name='P' activeNotify='1'><syntax>string_size-8-</syntax></parameter>"
				+ "<parameter name='Q' activeNotify='2'><syntax>string_size-8-</syntax></parameter></object></model>";
		Map<String, ParameterNode> params = DomUtility.genInstance(
				new ByteArrayInputStream(model.getBytes(StandardCharsets.UTF_8)), "A.", 1).getParameterNode();
		assertEquals(1, params.get("A.1.P").getActiveNotify());
		assertEquals(2, params.get("A.1.Q").getActiveNotify());
	}

	@Test
	public void localChangeOfANotifiedParameterInformsTheAcs() throws Exception {
		// Active notification (2) on HOST. A local change of HOST is then returned by
		// setLocalParameterValues and sent in the second body of the next session as a 4 VALUE
		// CHANGE; the Timeout change, not notified, stays out.
		SetParameterAttributesStruct attr = new SetParameterAttributesStruct();
		attr.setName(HOST);
		attr.setNotification(2);
		attr.setNotificationChange(true);
		tree.setParameterAttributes(Collections.singletonList(attr));
		assertEquals(Integer.valueOf(2), tree.getParameterAttributes(HOST).get(0).getNotification());

		List<ParameterNode> notified = tree.setLocalParameterValues(values(HOST, "example.org",
				"Device.LAN.IPPingDiagnostics.Timeout", "900"));
		assertEquals(HOST, notified.get(0).getName());
		String inform = cpe.awaitSession(0).get(1);
		assertTrue(inform.contains("<EventCode>4 VALUE CHANGE</EventCode>"));
		assertTrue(inform.contains("<Name>" + HOST + "</Name><Value xsi:type='xsd:string'>example.org</Value>"));
		assertFalse(inform.contains("Timeout"));

		// passive notification informs no sooner; without the change flag the notification stays
		attr.setNotification(1);
		tree.setParameterAttributes(Collections.singletonList(attr));
		// With notification 1 the local change returns no nodes.
		assertTrue(tree.setLocalParameterValues(values(HOST, "example.com")).isEmpty());
		attr.setNotification(2);
		attr.setNotificationChange(false);
		tree.setParameterAttributes(Collections.singletonList(attr));
		// With NotificationChange false the request leaves the notification at 1, even though it
		// asks for 2.
		assertEquals(Integer.valueOf(1), tree.getParameterAttributes(HOST).get(0).getNotification());

		attr.setNotificationChange(true);
		attr.setNotification(1);
		attr.setName("Device.ManagementServer.ParameterKey");
		// ParameterKey refuses attribute changes with 9007 and an unknown name gives 9005. The
		// lambdas return null only because Callable needs a value.
		assertFault(9007, () -> {
			tree.setParameterAttributes(Collections.singletonList(attr));
			return null;
		});
		attr.setName("Device.Nothing");
		assertFault(9005, () -> {
			tree.setParameterAttributes(Collections.singletonList(attr));
			return null;
		});
	}

	@Test
	public void objectsAreAddedFromTheirModelWithinTheirLimitAndDeleted() throws Exception {
		// A new instance starts with an empty HopHost and 2 parameters. Deleting it returns those
		// 2 nodes, deleting it again faults 9005, and DeviceInfo is not multi-instance, so adding
		// to it faults 9003.
		int instance = tree.addObject(HOPS);
		String added = HOPS + instance + ".";
		assertEquals("", value(added + "HopHost"));
		assertEquals(2, tree.getParameterNames(added, false).size());
		assertEquals(2, tree.deleteObject(added, "").size());
		assertNull(tree.getNode(added + "HopHost"));
		assertFault(9005, () -> tree.deleteObject(added, ""));
		assertFault(9003, () -> tree.addObject("Device.DeviceInfo."));
		// After the first instance was deleted, 63 more are added here; the next addObject exceeds
		// the instance limit and faults 9004.
		for (int i = 1; i < 64; i++) {
			tree.addObject(HOPS);
		}
		assertFault(9004, () -> tree.addObject(HOPS));
	}

	@Test
	public void subObjectsOfAnInstanceAreNoInstances() throws Exception {
		// Inserts 63 sub-objects Path1. to Path63. under one instance straight into tab_object,
		// then restarts so the tree is rebuilt from those rows. The rebuilt tree must keep them,
		// and a further addObject on HOPS must still succeed, so they do not count as RouteHops
		// instances toward its limit.
		String added = HOPS + tree.addObject(HOPS) + ".";
		for (int i = 1; i < 64; i++) {
			ContentValues row = new ContentValues();
			row.put("name", added + "Path" + i + ".");
			cpe.context.getContentResolver().insert(Uri.parse(PROVIDER + "tab_object"), row);
		}
		cpe.stop();
		cpe = new CpeTestSupport().start();
		tree = cpe.autoConfig;
		assertNotNull(tree.getObject(added + "Path63."));
		tree.addObject(HOPS);
	}

	@Test
	public void changedTreeReadsBackAfterARestart() throws Exception {
		tree.setParameterValues(values("Device.ManagementServer.PeriodicInformInterval", "60000"));
		int instance = tree.addObject(HOPS);
		// Restarting only the server sends a 1 BOOT Inform. Splitting its body on
		// "<ParameterValueStruct>" and subtracting one counts its 7 structs.
		cpe.server.stop();
		cpe.server.start();
		assertEquals(7, cpe.session("1 BOOT").get(1).split("<ParameterValueStruct>").length - 1);

		// A second CpeTestSupport reads the stored tree again: the changed interval, the added
		// instance and its HopHost syntax template all come back.
		CpeTestSupport again = new CpeTestSupport().start();
		try {
			tree = again.autoConfig;
			assertEquals("60000", value("Device.ManagementServer.PeriodicInformInterval"));
			assertNotNull(tree.getNode(HOPS + instance + ".HopHost"));
			assertEquals("string_size-256-", ((ParameterNode) tree.getNode(HOPS + instance + ".HopHost"))
					.getSyntax().getTemplate());
		} finally {
			again.stop();
		}
	}

	@Test
	public void otherAppsReadAndWriteValuesThroughTheLocalProvider() throws Exception {
		// The anonymous Binder forwards every transaction to LocalProviderService, so the Stub
		// proxy marshals calls through Parcels as it would for another app.
		final Binder service = new LocalProviderService(cpe.server);
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return service.transact(code, data, reply, flags);
			}
		};
		ILocalProviderService provider = ILocalProviderService.Stub.asInterface(remote);
		assertEquals("MSTAR", provider.getParameterValue("Device.DeviceInfo.Manufacturer"));
		provider.setParameterValue(HOST, "example.org");
		assertEquals("example.org", value(HOST));
		try {
			// A value that fails its syntax surfaces as IllegalArgumentException with the fault
			// text, and Timeout keeps 500. An unknown name reads as null rather than throwing.
			provider.setParameterValue("Device.LAN.IPPingDiagnostics.Timeout", "soon");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Invalid parameter value error!", e.getMessage());
		}
		assertEquals("500", provider.getParameterValue("Device.LAN.IPPingDiagnostics.Timeout"));
		assertNull(provider.getParameterValue("Device.Nothing"));
	}
}
