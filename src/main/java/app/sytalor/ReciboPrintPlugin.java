/*
 * Gives the web layer an imprimir call that sends the current WebView page to Android's
 * PrintManager. The WebView's own print adapter is wrapped in PontePrint, which passes every step
 * through and, when the spooler finishes, runs window.__printFeito on the page. The call resolves
 * once the job is handed over, not when printing completes.
 */
package app.sytalor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Envia a pagina atual ao spooler Android e avisa o JS quando o trabalho de
 * impressao termina.
 */
@CapacitorPlugin(name = "ReciboPrint")
public class ReciboPrintPlugin extends Plugin {

	@PluginMethod
	public void imprimir(final PluginCall call) {
		final Activity activity = getActivity();
		// A missing or finishing activity cannot show the print UI, so the call is rejected.
		if (activity == null || activity.isFinishing()) {
			call.reject("Atividade indisponivel");
			return;
		}
		final WebView web = getBridge().getWebView();
		// Without a job argument the name is SytaLor, and it names both the web document and the
		// print job.
		final String job = call.getString("job", "SytaLor");

		// WebView and print UI calls must run on the UI thread.
		activity.runOnUiThread(
			new Runnable() {
				public void run() {
					PrintManager pm = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
					if (pm == null) {
						call.reject("Servico de impressao indisponivel");
						return;
					}
					try {
						PrintDocumentAdapter adaptadorWeb = web.createPrintDocumentAdapter(job);
						PrintDocumentAdapter adaptador = new PontePrint(adaptadorWeb, web);

						pm.print(
							job,
							adaptador,
							new PrintAttributes.Builder().build()
						);
						// Resolving here only confirms that the job was queued.
						call.resolve();
					} catch (Exception e) {
						call.reject("Falha ao imprimir: " + e.getMessage());
					}
				}
			}
		);
	}

	/**
	 * Delegates layout, writing and start unchanged to the WebView adapter.
	 */
	private static class PontePrint extends PrintDocumentAdapter {
		private final PrintDocumentAdapter origem;
		private final WebView web;

		PontePrint(PrintDocumentAdapter origem, WebView web) {
			this.origem = origem;
			this.web = web;
		}

		@Override
		public void onLayout(
			PrintAttributes oldAttributes,
			PrintAttributes newAttributes,
			CancellationSignal cancellationSignal,
			LayoutResultCallback callback,
			Bundle metadata
		) {
			origem.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, metadata);
		}

		@Override
		public void onWrite(
			PageRange[] pages,
			ParcelFileDescriptor destination,
			CancellationSignal cancellationSignal,
			WriteResultCallback callback
		) {
			origem.onWrite(pages, destination, cancellationSignal, callback);
		}

		@Override
		public void onStart() {
			origem.onStart();
		}

		@Override
		public void onFinish() {
			// The wrapped adapter finishes first, before the page reacts.
			origem.onFinish();
			// Avisa a pagina que o trabalho de impressao terminou.
			web.post(new Runnable() {
				public void run() {
					// The && guard skips the call when the page defines no __printFeito handler.
					web.evaluateJavascript("window.__printFeito&&window.__printFeito()", null);
				}
			});
		}
	}
}
