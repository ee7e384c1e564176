/*
 * Registers the print plugin before super.onCreate builds the Capacitor bridge that exposes it to
 * JavaScript.
 */
package app.sytalor;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		registerPlugin(ReciboPrintPlugin.class);
		super.onCreate(savedInstanceState);
	}
}
