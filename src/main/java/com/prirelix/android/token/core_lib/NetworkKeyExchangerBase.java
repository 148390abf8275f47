package com.prirelix.android.token.core_lib;

/**
 * Contract between a key-exchange worker (token.app.DownloadKeyWorker) and the one who keeps the
 * key it receives.
 */
public abstract class NetworkKeyExchangerBase {

	/**
	 * onKeyWorkerDone marks the end whether or not a key or an error was delivered.
	 */
	public interface KeyExchangeEventListener {
		/** The server refused or the answer could not be used; err_msg is ready to show. */
		void onErrorMessage(String err_msg);

		/** A key arrived: key_name is its serial number, key_data the raw secret. */
		void saveNewKeyData(String key_name, byte[] key_data);

		/** The worker has finished, with or without a key. */
		void onKeyWorkerDone();
	}
}
