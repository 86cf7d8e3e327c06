package com.lanrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.belmenix.simpleupnpplayer.StartTest;
import com.belmenix.upnp.coupons.CouponManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductCatalogTest {

	@Test
	public void upgradeOnTheHomeScreenStaysUnpaidUntilTheStoreOwnsTheSku() throws Exception {
		Activity home = StartTest.launch();
		Dialog before = ShadowDialog.getLatestDialog();
		home.findViewById(R.id.btn_upgrade_tosster).performClick();
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(home.getString(R.string.in_app_cancelled), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(ProductCatalog.getInstance().isPro());

		StoreBillingService.owned.add("tosster_pro_normal");
		queryInventory();
		assertTrue(ProductCatalog.getInstance().isPro());
		StoreBillingService.owned.clear();
		queryInventory();
	}

	static void queryInventory() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		ProductCatalog.getInstance().queryInventory(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void couponIsRefused() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String[] posted = new String[1];
		server.createContext("/coupons/services/register_code", exchange -> {
			posted[0] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			byte[] body = "{\"result_code\":105}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("coupon.server", "http://127.0.0.1:" + server.getAddress().getPort());
		Activity activity = Robolectric.setupActivity(Activity.class);
		final boolean[] failed = new boolean[1];
		ProductCatalog.getInstance().verifyCoupon(activity, new CouponManager.UnlockListener() {
			@Override
			public void onUnlocked() {
			}

			@Override
			public void onFailed() {
				failed[0] = true;
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.code_edit)).setText("1234-5678");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && !failed[0]; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop(0);
		System.clearProperty("coupon.server");
		assertTrue(posted[0], posted[0].contains("unlock_code=12345678"));
		assertTrue(failed[0]);
		assertFalse(new CouponManager().isUnlocked(activity));
	}

	@After
	public void stop() {
		StartTest.stopService();
	}
}
