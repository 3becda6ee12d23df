/*
 * Control actions for a transfer identified by its ssid.
 */
package app.wifi;

public interface TransferControl {

	public void acceptTransfer(String ssid);
	public void requestTransfer(String ssid);
}
