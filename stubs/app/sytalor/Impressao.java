/*
 * Shadows PrintManager and WebView printing, so a print runs the adapter's callbacks in one
 * main-looper task.
 */
package app.sytalor;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Stand-ins: a device's print spooler and the WebView renderer's print adapter. */
public class Impressao {

	@Implements(PrintManager.class)
	public static class Spooler {
		public String trabalho;

		@Implementation
		protected PrintJob print(String nome, PrintDocumentAdapter adaptador, PrintAttributes atributos) {
			trabalho = nome;
			new Handler(Looper.getMainLooper()).post(() -> {
				adaptador.onStart();
				adaptador.onLayout(null, atributos, null, new PrintDocumentAdapter.LayoutResultCallback() {}, null);
				adaptador.onWrite(new PageRange[] { PageRange.ALL_PAGES }, null, null, new PrintDocumentAdapter.WriteResultCallback() {});
				adaptador.onFinish();
			});
			return null;
		}
	}

	@Implements(WebView.class)
	public static class Renderizador extends ShadowWebView {
		@Implementation
		protected PrintDocumentAdapter createPrintDocumentAdapter(String nome) {
			return new PrintDocumentAdapter() {
				@Override
				public void onLayout(PrintAttributes antigos, PrintAttributes novos, CancellationSignal sinal, LayoutResultCallback retorno, Bundle extras) {
					retorno.onLayoutFinished(new PrintDocumentInfo.Builder(nome).setPageCount(1).build(), true);
				}

				@Override
				public void onWrite(PageRange[] paginas, ParcelFileDescriptor destino, CancellationSignal sinal, WriteResultCallback retorno) {
					// Writes no PDF to the destination, unlike WebView's real adapter.
					retorno.onWriteFinished(paginas);
				}
			};
		}
	}
}
