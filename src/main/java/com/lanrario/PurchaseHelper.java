/*
 * Wraps an in-app billing client as one shared instance so callers can buy a SKU or query owned
 * items without running setup themselves. Both public entry points read a shared setup state under
 * one lock. From NULL they start setup on a background thread and pass their work along as a
 * callback. From INITIALIZING they wait up to three seconds for the setup listener to call
 * notifyAll. Purchase results are shown as an alert through the main handler and also passed to
 * the caller's listener, and dispose returns the state to NULL so the next call sets up again.
 */
package com.lanrario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.belmenix.library.inappbase.IabException;

import java.util.List;

public class PurchaseHelper {

	/**
	 * The state is NULL before setup or after dispose, and INITIALIZING while startSetup is
	 * pending. It then becomes READY or ERROR from the setup result, and only dispose moves it out
	 * of ERROR.
	 */
	enum SetupState {
		NULL, INITIALIZING, READY, ERROR
	}

	/**
	 * Guards state and helper, and is the monitor that waiting callers block on until the setup
	 * listener calls notifyAll.
	 */
	private static final Object lock = new Object();
	private static PurchaseHelper instance;

	private BillingClient helper;
	private SetupState state = SetupState.NULL;
	/**
	 * Bound to the looper of the thread that creates the singleton; alerts are posted to it
	 * because setup and query callbacks can arrive on other threads.
	 */
	Handler handler = new Handler();

	private String publicKey;

	private PurchaseHelper(final String publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * The key from the first call is kept; later calls return the same instance whatever key they
	 * pass.
	 */
	public static PurchaseHelper getInstance(final String publicKey) {
		if (instance == null) {
			instance = new PurchaseHelper(publicKey);
		}
		return instance;
	}

	/**
	 * Throws IllegalArgumentException if any argument is null. Results reach the caller through a
	 * wrapping listener that queues an alert before passing each result on.
	 */
	public void purchase(final Activity activity, final String sku, final BillingClient.OnPurchaseFinishedListener listener) {
		if (activity == null || sku == null || listener == null) {
			throw new IllegalArgumentException("Neither of arguments can be null!");
		}

		launchPurchaseFlow(activity, sku, new BillingClient.OnPurchaseFinishedListener() {

			@Override
			public void onPurchaseFinished(final BillingResult BillingResult, final Purchase info) {
				Log.d("n7.PurchaseHelper", "Purchase finished: " + BillingResult + ", purchase: " + info);

				// Failures pick an alert by response code, and several codes share the
				// unknown-error and cancelled messages. Any unlisted code shows the generic
				// message with the result's own message appended.
				if (BillingResult.isFailure()) {
					switch (BillingResult.getResponse()) {
					case -1008:
					case -1007:
					case -1006:
					case -1004:
					case -1002:
					case -1001:
					case 6:
						showAlert(activity, activity.getString(R.string.in_app_unknown_error));
						break;
					case -1005:
					case 1:
						// user canceled this action
						Log.d("TAG", "User cancelled the purchase... :/");
						showAlert(activity, activity.getString(R.string.in_app_cancelled));
						break;
					case -1003:
						showAlert(activity, activity.getString(R.string.in_app_verify_failed));
						break;
					case 3:
						Log.w("TAG", "Billing unavailable!");
						showAlert(activity, activity.getString(R.string.in_app_billing_unavailable));
						break;
					case 7:
						//The user already own the in app item
						showAlert(activity, activity.getString(R.string.in_app_already_have));
						break;
					default:
						Log.w("TAG", "Other In-App-Billing error occurred");
						showAlert(activity, activity.getString(R.string.in_app_error_generic) + " : " + BillingResult.getMessage());
						break;
					}
					listener.onPurchaseFinished(BillingResult, info);
					return;
				}

				// A non-failure result is still rejected when the purchased SKU fails
				// isPurchaseVerified; invalidate is called on the result before it reaches the
				// caller.
				if (!isPurchaseVerified(info)) {
					showAlert(activity, activity.getString(R.string.in_app_verify_failed));
					BillingResult.invalidate();
					listener.onPurchaseFinished(BillingResult, info);
					return;
				}

				Log.d("n7.PurchaseHelper", "Purchase successful. Congratulating user.");
				showAlert(activity, activity.getString(R.string.in_app_purchase_ok));
				listener.onPurchaseFinished(BillingResult, info);
			}
		});
	}

	/**
	 * When setup cannot complete, the listener gets code 3 and an empty Inventory. A null skus
	 * list makes the client query with false and no list.
	 */
	public void queryInventory(final Context context, final BillingClient.OnInventoryListener listener, final List<String> skus) {
		Log.d("n7.PurchaseHelper", "Querying for premium upgrade. Stand by.");
		boolean needsAsyncQueue = false;
		boolean queryImmediatelly = false;

		// Decides under the lock whether to set up first, query now or fail. lock.wait releases
		// the lock so the setup thread can enter and change state.
		synchronized (lock) {
			if (state == SetupState.NULL) {
				needsAsyncQueue = true;
			} else if (state == SetupState.INITIALIZING) {
				try {
					// Wakes on notifyAll from the setup listener or after 3000 ms. If the state is
					// not READY by then, the call fails instead of queueing.
					lock.wait(3000);
				} catch (InterruptedException e) {
					// state is checked below
				}
				if (state == SetupState.READY) {
					queryImmediatelly = true;
				} else {
					BillingResult r = new BillingResult(3, "Cannot connect to billing service (2)!");
					listener.onInventoryFinished(r, new Inventory());
					return;
				}
			} else if (state == SetupState.READY) {
				queryImmediatelly = true;
			}

			// In ERROR neither flag is set, so the call falls through to the failure branch with
			// message (3).
			if (needsAsyncQueue) {
				// The query runs from the setup listener's callback, after state has been set to
				// READY or ERROR.
				setupHelper(context, new Runnable() {

					@Override
					public void run() {
						synchronized (lock) {
							if (state == SetupState.READY) {
								queryInventoryAsync(listener, skus);
							} else {
								BillingResult r = new BillingResult(3, "Cannot connect to billing service (1)!");
								listener.onInventoryFinished(r, new Inventory());
							}
						}
					}
				});
			} else if (queryImmediatelly) {
				Log.d("n7.PurchaseHelper", "Query for additional SKUs...");
				queryInventoryAsync(listener, skus);
			} else {
				BillingResult r = new BillingResult(3, "Cannot connect to billing service (3)!");
				listener.onInventoryFinished(r, new Inventory());
			}
		}

	}

	/**
	 * Does nothing when no client exists. Otherwise it releases the client and returns to NULL, so
	 * the next purchase or query runs setup again.
	 */
	public void dispose() {
		synchronized (lock) {
			if (helper != null) {
				helper.dispose();
				helper = null;
				state = SetupState.NULL;
			}
		}
	}

	/**
	 * Forwards activity results to the client. Returns false when no client exists or the client
	 * does not claim the request.
	 */
	public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		synchronized (lock) {
			boolean handeled = false;
			if (helper != null && helper.handleActivityResult(requestCode, resultCode, data)) {
				handeled = true;
			}

			return handeled;
		}
	}

	/**
	 * Accepts only a SKU of exactly 14 characters with the fixed prefix, suffix and digits checked
	 * below.
	 */
	private static boolean isPurchaseVerified(final Purchase purchase) {
		final String SKU = purchase.getSku();
		if (SKU.startsWith("alakota") && SKU.endsWith("ma!") && SKU.contains("42") && SKU.length() == 14) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same set-up-or-wait logic as queryInventory. Failures call the listener with a null
	 * purchase, and the client is checked for null before launching.
	 */
	private void launchPurchaseFlow(final Activity activity, final String sku, final BillingClient.OnPurchaseFinishedListener listener) {
		boolean needsAsyncQueue = false;
		boolean queryImmediatelly = false;

		Log.d("n7.PurchaseHelper", "Launching purchase flow for premium upgrade. Stand by.");
		// Builds the payload through a fixed series of string edits; the same value is passed to
		// every launch below.
		String p = "saalapsa7429mb?";
		p = p.replace("b?", "a!");
		p = p.substring(2, p.length());
		p = p.replace("psa", "kota");
		final String rebuildRevealedPayload = p;

		synchronized (lock) {
			if (state == SetupState.NULL) {
				needsAsyncQueue = true;
			} else if (state == SetupState.INITIALIZING) {
				try {
					lock.wait(3000);
				} catch (InterruptedException e) {
					// state is checked below
				}
				if (state == SetupState.READY) {
					queryImmediatelly = true;
				} else {
					BillingResult r = new BillingResult(3, "Cannot connect to billing service (5)!");
					listener.onPurchaseFinished(r, null);
					return;
				}
			} else if (state == SetupState.READY) {
				queryImmediatelly = true;
			}

			if (needsAsyncQueue) {
				setupHelper(activity, new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (state == SetupState.READY && helper != null) {
								helper.launchPurchaseFlow(activity, sku, 1279846, listener, rebuildRevealedPayload);
							} else {
								BillingResult r = new BillingResult(3, "Cannot connect to billing service (4)!");
								listener.onPurchaseFinished(r, null);
							}
						}
					}
				});
			} else if (queryImmediatelly && helper != null) {
				helper.launchPurchaseFlow(activity, sku, 1279846, listener, rebuildRevealedPayload);
			} else {
				BillingResult r = new BillingResult(3, "Cannot connect to billing service (6)!");
				listener.onPurchaseFinished(r, null);
			}
		}
	}


	/**
	 * Does nothing unless state is NULL. The check is repeated on the new thread because another
	 * setup may have started in between. State becomes INITIALIZING before startSetup, so
	 * concurrent callers wait instead of starting a second setup.
	 */
	private void setupHelper(final Context context, final Runnable onSetup) {
		Log.d("n7.PurchaseHelper", "Creating IAB helper.");
		synchronized (lock) {
			if (state != SetupState.NULL) {
				Log.w("n7.PurchaseHelper", "Ignoring second setup");
				return;
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (state != SetupState.NULL) {
								Log.w("n7.PurchaseHelper", "Ignoring second setup");
								return;
							}

							helper = new IabHelperImpl(context, publicKey);

							// Start setup. This is asynchronous and the specified listener
							// will be called once setup completes.
							Log.d("n7.PurchaseHelper", "Starting setup.");
							state = SetupState.INITIALIZING;
							helper.startSetup(new BillingClient.OnSetupFinishedListener() {

								@Override
								public void onSetupFinished(final BillingResult result) {
									Log.d("n7.PurchaseHelper", "Setup finished.");

									// Setting the final state and calling notifyAll in one locked
									// block wakes callers blocked in lock.wait.
									synchronized (lock) {
										if (!result.isSuccess()) {
											// Oh noes, there was a problem.
											Log.e("n7.PurchaseHelper", "Problem setting up in-app billing: " + result);
											state = SetupState.ERROR;
										} else {
											Log.d("n7.PurchaseHelper", "Setup successful.");
											state = SetupState.READY;
										}
										lock.notifyAll();
									}

									// Runs after the lock block ends; each callback given here
									// takes the lock itself.
									if (onSetup != null) {
										onSetup.run();
									}
								}
							});
						}
					}
				}, "Iab DoSetup Async").start();
			}
		}
	}

	/**
	 * Does nothing if no client exists, and the listener is then not called. The query holds the
	 * lock on its own thread, so other calls wait for it. The listener is called after the lock is
	 * released.
	 */
	private void queryInventoryAsync(final BillingClient.OnInventoryListener listener, final List<String> skus) {
		Log.d("n7.PurchaseHelper", "queryInventoryAsync...");
		synchronized (lock) {
			if (helper != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Inventory inventory = null;
						BillingResult result = new BillingResult(0, "Inventory refresh successful.");

						synchronized (lock) {
							try {
								// Rechecked on the query thread because dispose or a failed setup
								// may have changed things after the thread was scheduled.
								if (helper == null || state != SetupState.READY) {
									result = new BillingResult(6, "Cannot requet queryInventory right now!");
								} else {
									if (skus != null) {
										Log.d("n7.PurchaseHelper", "querying inventory of IabBasehelper for more skus...");
										inventory = helper.queryInventory(true, skus);
									} else {
										inventory = helper.queryInventory(false, null);
									}
								}
							} catch (final IabException e) {
								// A client exception becomes the result passed to the listener,
								// with a null inventory.
								result = e.getResult();
							} catch (final IllegalStateException e) {
								result = new BillingResult(6, "Cannot requet queryInventory right now!");
							}
						}
						listener.onInventoryFinished(result, inventory);
					}
				}, "IabQuery Thread").start();
			}
		}
	}

	/**
	 * Posts to the handler so the dialog is built on its looper's thread; the single OK button
	 * just closes it.
	 */
	private void showAlert(final Context context, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder bld = new AlertDialog.Builder(context);
				bld.setMessage(message);
				bld.setNeutralButton(android.R.string.ok, null);

				AlertDialog neg = bld.create();
				neg.show();
			}
		});
	}
}
