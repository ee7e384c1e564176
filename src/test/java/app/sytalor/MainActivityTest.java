/*
 * Starts MainActivity under Robolectric and calls the ReciboPrint plugin through the Capacitor
 * bridge's JavaScript interface, the same way the page does. The tests then check the loaded URL,
 * the job name passed to the print manager, and the callback script that goes back to the page.
 */
package app.sytalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.getcapacitor.MessageHandler;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void iniciar() {
		PackageInfo webView = new PackageInfo();
		webView.packageName = "com.google.android.webview";
		webView.versionName = "120.0.0.0";
		// Sets the WebView package that Robolectric reports before the activity is built.
		ShadowWebView.setCurrentWebViewPackage(webView);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void abreAPaginaComOPluginReciboPrint() {
		assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
		assertNotNull(activity.getBridge().getPlugin("ReciboPrint"));
	}

	@Test
	public void imprimeOReciboEAvisaAPagina() throws Exception {
		String scripts = imprimir();
		// The job name is read from the Spooler shadow's field, which PrintManager.print sets.
		assertEquals("Recibo 42", ((Impressao.Spooler) Shadow.extract(activity.getSystemService(Context.PRINT_SERVICE))).trabalho);
		// The resolved call must be followed by the page's __printFeito hook as the final script.
		assertTrue(scripts.endsWith("\"success\":true})\nwindow.__printFeito&&window.__printFeito()\n"));
	}

	@Test
	public void recusaComAAtividadeEncerrada() throws Exception {
		activity.finish();
		assertTrue(imprimir().contains("\"error\":{\"message\":\"Atividade indisponivel"));
	}

	private String imprimir() throws Exception {
		ShadowWebView web = shadowOf(activity.getBridge().getWebView());
		((MessageHandler) web.getJavascriptInterface("androidBridge")).postMessage(
			"{\"callbackId\":\"1\",\"pluginId\":\"ReciboPrint\",\"methodName\":\"imprimir\",\"options\":{\"job\":\"Recibo 42\"},\"type\":\"message\"}"
		);
		// execute queues behind the posted message, so the await returns after the plugin call has
		// run.
		CountDownLatch chamada = new CountDownLatch(1);
		activity.getBridge().execute(chamada::countDown);
		chamada.await();
		String scripts = "";
		// Runs main-looper tasks one at a time, so each evaluated script is caught before the next
		// one replaces it.
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			scripts += web.getLastEvaluatedJavascript() + "\n";
		}
		return scripts;
	}
}
