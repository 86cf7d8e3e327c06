/*
 * Drives a UPnP renderer's AVTransport and RenderingControl services through the Cling control
 * point and turns the renderer's replies into PlayerListener callbacks. The constructor resolves
 * both services on the renderer's device, throws if either is missing, and starts a timer that
 * polls transport state on each tick and position info while the renderer reports PLAYING; poll
 * replies update cached fields and reach listeners through the notify methods. Loading an item
 * goes through PlayItemQueue, where each PlayItemAction runs a Stop, SetAVTransportURI, Play
 * chain, while play() and pause() use a separate queue that collapses bursts to the newest
 * request. Volume steps are coalesced under volumeLock, and more than ten poll failures start a
 * background reconnect loop. disconnect() stops polling and drops listeners, and once its Stop
 * call reports back it clears the service references and marks the player destroyed.
 */
package com.lanrario;

import android.os.Handler;
import android.util.Log;

import com.belmenix.audio.remote.RemotePlayer;
import com.belmenix.upnp.service.UpnpServiceNotFoundException;
import com.belmenix.upnp.support.UpnpDeviceNotFoundException;
import com.belmenix.upnp.support.UpnpException;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.meta.StateVariable;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.callback.GetCurrentTransportActions;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.SeekMode;
import org.teleal.cling.support.model.TransportAction;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

public class UpnpRemotePlayer implements RemotePlayer {

	static {
		// Registering this tag mutes its debug output, because logDebug drops messages whose tag
		// is in the set; the transport-state line written on every poll reply uses this tag.
		TransportLog.registerTag("n7.UpnpAVTransport#status");
	}

	/**
	 * Thin wrapper over android.util.Log in which debug output can be muted per tag, while
	 * warnings are written regardless of registration.
	 */
	public static class TransportLog {
		/**
		 * Tags whose debug messages are suppressed; the set is static, so it is shared by every
		 * player instance.
		 */
		private static HashSet<String> tags = new HashSet<String>();

		public static void registerTag(String tag) {
			tags.add(tag);
		}

		/**
		 * Matching is exact: a message tagged "n7.UpnpAVTransport" is still logged even though
		 * "n7.UpnpAVTransport#status" is registered.
		 */
		public static void logDebug(String tag, String msg) {
			if (!tags.contains(tag)) {
				Log.d(tag, msg);
			}
		}

		public static void logWarn(String tag, String msg) {
			Log.w(tag, msg);
		}

	}

	/**
	 * Null whenever polling is not running; startPolling only creates a timer when this is null,
	 * and cancelTimer resets it so polling could be started again.
	 */
	private Timer pollTimer;
	/**
	 * Last music item reported through track metadata; handleTrackMetadata compares new metadata
	 * against it to decide whether listeners hear of a track change.
	 */
	private MusicTrack currentMusic;
	private VideoItem currentVideoItem;
	/**
	 * Registry id obtained from addItem for the last reported music or video item; returned by
	 * getCurrentSongId, and null until the first change is reported.
	 */
	private Long currentItemId;
	/**
	 * Track number from the position reply that last caused a change notification; a different
	 * track number counts as a change even for an equal item.
	 */
	private int playbackIndex = 0;
	/**
	 * True from sending the Seek in seekWithCallback until its reply; while set, progress, state
	 * and video-change notifications are skipped.
	 */
	public boolean seeking = false;
	/**
	 * Elapsed time divided by duration from the last position reply. With both at zero the float
	 * division yields NaN, which notifyStateChanged treats as the end-of-data case.
	 */
	private float progress = 0;
	/**
	 * Milliseconds left in the track at the last position reply; used with progress to tell a
	 * natural end from an early stop.
	 */
	private float timeToEnd = 0;
	/**
	 * Last state reported by the renderer; starting at NO_MEDIA_PRESENT means the first differing
	 * poll reply produces a notification.
	 */
	private TransportState transportState = TransportState.NO_MEDIA_PRESENT;
	/**
	 * Cached volume in renderer units between 0 and getMaxVolume; written before each SetVolume is
	 * sent and by the initial GetVolume reply.
	 */
	private int volume = 0;
	private long lastPosition = 0;
	private boolean stopped = false;
	private boolean destroyed = false;
	/**
	 * Time SetAVTransportURI was last about to be sent; poll replies whose request was issued at
	 * or before this time are discarded because they describe the previous item.
	 */
	private long lastSetTime = 0;
	/**
	 * True while an item is loading or a Play request from the action queue is outstanding; while
	 * set, the timer sends no polls and progress and state notifications are held back.
	 */
	boolean actionInProgress = false;
	/**
	 * Set when the play queue drains; notifyTrackChanged then swallows exactly one notification
	 * and clears it again.
	 */
	boolean suppressTrackChange = false;

	/**
	 * Created lazily by the timer and reused: each poll executes the same callback object again.
	 */
	PositionInfoPoller positionPoller;
	TransportInfoPoller transportInfoPoller;

	/**
	 * Serialises item loading so only one Stop, SetURI, Play chain talks to the renderer at a
	 * time.
	 */
	private PlayItemQueue playQueue = new PlayItemQueue();

	/**
	 * A concurrent queue lets the notify loops iterate while listeners are added or removed from
	 * other threads without a ConcurrentModificationException.
	 */
	private ConcurrentLinkedQueue<PlayerListener> listeners = new ConcurrentLinkedQueue<PlayerListener>();

	enum QueuedAction {
		Play, Pause
	};

	/**
	 * The head is the action whose request is outstanding; every access synchronizes on the list
	 * itself.
	 */
	LinkedList<QueuedAction> actionQueue = new LinkedList<QueuedAction>();
	/**
	 * Sum of adjustVolume deltas that arrived while a SetVolume was outstanding; sent as one step
	 * when that request reports back.
	 */
	private float pendingVolumeDelta = 0;
	/**
	 * True while a SetVolume issued by applyVolumeDelta is outstanding; it also makes
	 * setVolumeCached ignore reported volumes.
	 */
	private boolean volumeAdjusting = false;
	private Object volumeLock = new Object();
	boolean canPoll = true;
	/**
	 * False while a GetPositionInfo request is outstanding, so a slow renderer does not receive a
	 * new position request on every tick.
	 */
	boolean positionReady = true;

	/**
	 * Failures since the last successful poll reply; reset when it passes ten and a reconnect is
	 * dispatched.
	 */
	public int errorCount = 0;

	/**
	 * Failures collected for dispatchDeviceErrors; only clearErrors empties it, which every
	 * successful poll reply calls.
	 */
	private LinkedList<ActionException> errors = new LinkedList<ActionException>();

	/**
	 * new Handler() binds to the calling thread's Looper, so every runnable posted later (state
	 * notifications, reconnect steps, queued plays) runs on the thread that constructed the
	 * player.
	 */
	public UpnpRemotePlayer(UpnpService upnpService, RemoteRenderer renderer)
			throws UpnpServiceNotFoundException {
		this.upnpService = upnpService;
		handler = new Handler();
		this.device = renderer.getDevice();
		this.renderer = renderer;
		avTransportService = this.device.findService(new UDAServiceId(
				"AVTransport"));
		renderingControlService = this.device
				.findService(new UDAServiceId("RenderingControl"));
		if (avTransportService == null) {
			throw new UpnpServiceNotFoundException("AVTransport upnpService not found");
		}
		if (renderingControlService == null) {
			throw new UpnpServiceNotFoundException(
					"RenderingControl upnpService not found");
		}
		// The timer's first tick runs at once and then every 1500 ms; startPolling also sends a
		// single GetVolume to seed the cached volume.
		startPolling(1500);
	}

	private UpnpService upnpService;
	private Handler handler;
	Device<?, ?, ?> device;
	private RemoteRenderer renderer;
	Service<?, ?> avTransportService;
	Service<?, ?> renderingControlService;

	/**
	 * Re-fetches the device from the Cling registry by its UDN and rebinds both services; does
	 * nothing once disconnect has cleared upnpService. The fields are assigned before the null
	 * checks, so a thrown UpnpServiceNotFoundException leaves the missing service field null.
	 */
	public void refreshDevice() throws UpnpServiceNotFoundException, UpnpDeviceNotFoundException {
		if (this.upnpService != null) {
			Device<?, ?, ?> response = this.upnpService.getRegistry().getDevice(this.device
							.getIdentity().getUdn(), false);
			if (response == null) {
				throw new UpnpDeviceNotFoundException("Device not found: "
						+ this.device.getIdentity().getUdn()
						+ this.device.getDetails().getFriendlyName());
			} else {
				this.device = response;
				this.avTransportService = this.device
						.findService(new UDAServiceId("AVTransport"));
				this.renderingControlService = this.device
						.findService(new UDAServiceId("RenderingControl"));
				if (this.avTransportService == null) {
					throw new UpnpServiceNotFoundException(
							"AVTransport upnpService not found");
				}
				if (this.renderingControlService == null) {
					throw new UpnpServiceNotFoundException(
							"RenderingControl upnpService not found");
				}
			}
		}
	}

	/**
	 * Read by the timer thread to decide whether position polling is due.
	 */
	public TransportState getTransportState() {
		return transportState;
	}

	@Override
	public Long getCurrentSongId() {
		return currentItemId;
	}

	/**
	 * Calls after disconnect are dropped without notice, while a null item is only logged; both
	 * cases leave the play queue untouched.
	 */
	@Override
	public void setTrack(MusicTrack audioItem)
			{
		if (destroyed) {

		} else {
			if (audioItem != null) {
				playItem(audioItem);
			} else {
				Log.w("n7.UpnpAVTransport", "playAudio - audioItem is null");
			}
		}
	}

	/**
	 * Unlike setTrack and showImage, a destroyed player reports itself here by throwing instead of
	 * ignoring the request.
	 */
	public void playVideo(VideoItem videoItem)
			throws RemotePlayerNotAvailableException {
		if (destroyed) {
			throw new RemotePlayerNotAvailableException("RemotePlayer is destroyed",
					RemotePlayerNotAvailableException.STATE.STATUS_DESTROYED);
		}
		playItem(videoItem);
	}

	@Override
	public void showImage(ImageItem imageItem) {
		if (destroyed) {

		} else {
			playItem(imageItem);
		}
	}

	public void stopPolling() {
		cancelTimer();
	}

	@Override
	public void play() {

		// When the queue is empty this request becomes the head and is sent at once; otherwise it
		// only waits. Example: Play is outstanding and Pause, Play, Pause arrive; after the Play
		// reply only the final Pause is sent.
		synchronized (actionQueue) {
			if (actionQueue.isEmpty()) {
				actionQueue.addLast(QueuedAction.Play);
				runNextAction();
			} else {
				actionQueue.addLast(QueuedAction.Play);
			}
		}

	}

	/**
	 * Raises actionInProgress before sending, which halts polling and progress notifications until
	 * one of the reply handlers clears it.
	 */
	private void playRemote(final ValueCallback<Void> callback) {
		Log.d("n7.UpnpAVTransport", "Play media request");
		actionInProgress = true;
		if (this.avTransportService != null
				&& hasAction(this.avTransportService, "Play")) {

			Play play = new Play(this.avTransportService) {

				@Override
				public void failure(ActionInvocation<?> invocation,
						UpnpResponse operation, String defaultMsg) {
					if (invocation != null) {

						if (operation == null) {
							// Null response and message are replaced with placeholders so the
							// diagnostic string below can always be built.
							operation = new UpnpResponse(-1, "no message");
						}
						if (defaultMsg == null) {
							defaultMsg = "no message";
						}

						TransportLog.logWarn("n7.UpnpAVTransport" + "#playfail",
								"Play fail " + defaultMsg + " \n"
										+ "Response detail: "
										+ operation.getResponseDetails() + " \n"

										+ "Status code: "
										+ operation.getStatusCode() + " \n"
										+ "Http Minor Version: "
										+ operation.getHttpMinorVersion()
										+ " \n" + "Statuse Message: "
										+ operation.getStatusMessage());

						if (invocation != null) {
							if (invocation.getFailure() != null) {
								invocation.getFailure().printStackTrace();
							}
							StringBuilder inputsb = new StringBuilder();
							if (invocation.getInput() != null) {

								for (ActionArgumentValue<?> i : invocation
										.getInput()) {
									inputsb.append("\n" + i.getValue());
								}

								TransportLog.logWarn("n7.UpnpAVTransport"
										+ "#playfail",

								"Input: " + inputsb.toString());
								inputsb.delete(0, inputsb.length());
							}
							StringBuilder outputsb = new StringBuilder();
							if (invocation.getOutput() != null) {
								for (ActionArgumentValue<?> o : invocation
										.getOutput()) {
									outputsb.append("\n" + o.getValue());
								}
								TransportLog.logWarn("n7.UpnpAVTransport"
										+ "#playfail",

								"Output: " + outputsb.toString());

							}
						}
						TransportLog.logDebug("n7.UpnpAVTransport",
								"Play failed: " + defaultMsg);
						// The callback runs on failure as well as success, so the action queue
						// advances either way.
						callback.onValue(null);
						actionInProgress = false;
					}

				}

				@Override
				public void success(ActionInvocation invocation) {
					callback.onValue(null);
					actionInProgress = false;
					super.success(invocation);
				}

			};
			this.upnpService.getControlPoint().execute(play);
		}
	}

	@Override
	public void pause() {
		synchronized (actionQueue) {
			if (actionQueue.isEmpty()) {
				actionQueue.addLast(QueuedAction.Pause);
				runNextAction();
			} else {
				actionQueue.addLast(QueuedAction.Pause);
			}
		}
	}

	/**
	 * Unlike playRemote this does not raise actionInProgress, so polling carries on while a Pause
	 * is outstanding.
	 */
	private void pauseRemote(final ValueCallback<Void> callback) {
		Log.d("n7.UpnpAVTransport", "Pause media request");

		if (this.avTransportService == null) {
			Log.d("n7.UpnpAVTransport",
					"Pause media request is invoke after RemoteUpnpAVTransport destroy");
		} else {

			if (hasAction(this.avTransportService, "Pause")) {

				// InstanceID 0 addresses the renderer's default AVTransport instance.
				Pause pause = new Pause(new UnsignedIntegerFourBytes(0),
						this.avTransportService) {

					@Override
					public void success(ActionInvocation invocation) {
						callback.onValue(null);
						super.success(invocation);
					}

					@Override
					public void failure(ActionInvocation<?> invocation,
							UpnpResponse operation, String defaultMsg) {
						if (invocation != null) {

							if (operation == null) {
								operation = new UpnpResponse(-1, "no message");
							}
							if (defaultMsg == null) {
								defaultMsg = "no message";
							}
							// The callback runs before the logging, so the action queue has
							// already advanced if formatting the failure details throws.
							callback.onValue(null);
							TransportLog.logWarn("n7.UpnpAVTransport"
									+ "#pausefail",
									"Pause fail " + defaultMsg + " \n"
											+ "Response detail: "
											+ operation.getResponseDetails()
											+ " \n"

											+ "Status code: "
											+ operation.getStatusCode() + " \n"
											+ "Http Minor Version: "
											+ operation.getHttpMinorVersion()
											+ " \n" + "Statuse Message: "
											+ operation.getStatusMessage());

							invocation.getFailure().printStackTrace();

							StringBuilder inputsb = new StringBuilder();
							for (ActionArgumentValue<?> i : invocation
									.getInput()) {
								inputsb.append("\n" + i.getValue());
							}
							TransportLog.logWarn("n7.UpnpAVTransport"
									+ "#pausefail",

							"Input: " + inputsb.toString());
							inputsb.delete(0, inputsb.length());

							StringBuilder outputsb = new StringBuilder();
							for (ActionArgumentValue<?> o : invocation
									.getOutput()) {
								outputsb.append("\n" + o.getValue());
							}
							TransportLog.logWarn("n7.UpnpAVTransport"
									+ "#pausefail",

							"Output: " + outputsb.toString());

						}

					}

				};
				this.upnpService.getControlPoint().execute(pause);
			}
		}
	}

	// Runs the first queued action; when it returns, only the most recently queued action is kept and run next.
	private void runNextAction() {
		if (!actionQueue.isEmpty()) {
			// The head stays in the queue while its request is outstanding; play() and pause()
			// rely on a non-empty queue meaning a request is in flight, so only the reply callback
			// removes it.
			QueuedAction action = actionQueue.getFirst();
			if (action == QueuedAction.Play) {
				playRemote(new ValueCallback<Void>() {
					@Override
					public void onValue(Void value) {
						Log.d("n7.UpnpAVTransport", "Play action return");
						// Lock taken because play() and pause() may append to the queue while this
						// reply is being handled.
						synchronized (actionQueue) {
						actionQueue.removeFirst();
						if (!actionQueue.isEmpty()) {
							Log.d("n7.UpnpAVTransport", actionQueue.size()
									+ " actions to invoke");
							// Collapsing to the newest request: after removing the finished head
							// of [Play, Pause, Play, Pause], removeLast yields Pause, the rest is
							// cleared and that Pause becomes the sole head and is sent.
							QueuedAction lastAction = actionQueue
									.removeLast();
							actionQueue.clear();
							actionQueue.addFirst(lastAction);
							runNextAction();

						} else {
							Log.d("n7.UpnpAVTransport", "No action to invoke");
						}
						}
					}
				});
			} else {

				pauseRemote(new ValueCallback<Void>() {

					@Override
					public void onValue(Void value) {
						synchronized (actionQueue) {
						Log.d("n7.UpnpAVTransport", actionQueue.size()
								+ " actions to invoke");
						actionQueue.removeFirst();
						Log.d("n7.UpnpAVTransport", "Play action return");
						if (!actionQueue.isEmpty()) {
							QueuedAction lastAction = actionQueue
									.removeLast();
							actionQueue.clear();
							actionQueue.addFirst(lastAction);
							runNextAction();

						} else {
							Log.d("n7.UpnpAVTransport", "No action to invoke");
						}
						}
					}
				});

			}
		}

	}

	/**
	 * Fire-and-forget Stop: no caller learns the result, and nothing is sent once the player is
	 * destroyed or the service is gone.
	 */
	@Override
	public void stop() {
		if (this.destroyed == false && this.avTransportService != null
				&& this.upnpService != null
				&& hasAction(this.avTransportService, "Stop")) {

			Stop stop = new Stop(this.avTransportService) {
				@Override
				public void failure(ActionInvocation<?> invocation,
						UpnpResponse operation, String defaultMsg) {
					// Anything thrown while formatting the failure details is printed and
					// swallowed so it does not escape the Cling callback.
					try {
						if (invocation != null) {

							if (operation == null) {
								operation = new UpnpResponse(-1, "no message");
							}
							if (defaultMsg == null) {
								defaultMsg = "no message";
							}

							TransportLog.logDebug("n7.UpnpAVTransport",
									"Stop(AV command) failed" + defaultMsg);

							TransportLog.logWarn("n7.UpnpAVTransport"
									+ "#stopfail",
									"Stop fail " + defaultMsg + " \n"
											+ "Response detail: "
											+ operation.getResponseDetails()
											+ " \n"

											+ "Status code: "
											+ operation.getStatusCode() + " \n"
											+ "Http Minor Version: "
											+ operation.getHttpMinorVersion()
											+ " \n" + "Statuse Message: "
											+ operation.getStatusMessage());

							invocation.getFailure().printStackTrace();

							StringBuilder inputsb = new StringBuilder();
							for (ActionArgumentValue<?> i : invocation
									.getInput()) {
								inputsb.append("\n" + i.getValue());
							}
							TransportLog.logWarn("n7.UpnpAVTransport"
									+ "#stopfail",

							"Input: " + inputsb.toString());
							inputsb.delete(0, inputsb.length());

							StringBuilder outputsb = new StringBuilder();
							for (ActionArgumentValue<?> o : invocation
									.getOutput()) {
								outputsb.append("\n" + o.getValue());
							}
							TransportLog.logWarn("n7.UpnpAVTransport"
									+ "#stopfail",

							"Output: " + outputsb.toString());

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
				}

			};
			this.upnpService.getControlPoint().execute(
							stop);
		}
	}

	/**
	 * Reports true when the renderer accepts Stop and false when it returns a failure with an
	 * invocation. There is no destroyed check here, which lets PlayItemAction and disconnect use
	 * it as the first step of their chains.
	 */
	@Override
	public void stopWithCallback(final ValueCallback<Boolean> callback) {
		if (this.avTransportService != null
				&& hasAction(this.avTransportService, "Stop")) {

			Stop test = new Stop(this.avTransportService) {
				@Override
				public void failure(ActionInvocation<?> invocation,
						UpnpResponse operation, String defaultMsg) {
					if (invocation != null) {

						if (operation == null) {
							operation = new UpnpResponse(-1, "no message");
						}
						if (defaultMsg == null) {
							defaultMsg = "no message";
						}
						TransportLog.logWarn("n7.UpnpAVTransport" + "#Stopfail",
								"Stop fail " + defaultMsg + " \n"
										+ "Response detail: "
										+ operation.getResponseDetails()
										+ " \n"
										+ "Status code: "
										+ operation.getStatusCode() + " \n"
										+ "Http Minor Version: "
										+ operation.getHttpMinorVersion()
										+ " \n" + "Statuse Message: "
										+ operation.getStatusMessage());

						invocation.getFailure().printStackTrace();

						StringBuilder inputsb = new StringBuilder();
						for (ActionArgumentValue<?> i : invocation.getInput()) {
							inputsb.append("\n" + i.getValue());
						}
						TransportLog.logWarn("n7.UpnpAVTransport" + "#Stopfail",

						"Input: " + inputsb.toString());
						inputsb.delete(0, inputsb.length());

						StringBuilder outputsb = new StringBuilder();
						for (ActionArgumentValue<?> o : invocation.getOutput()) {
							outputsb.append("\n" + o.getValue());
						}
						TransportLog.logWarn("n7.UpnpAVTransport" + "#Stopfail",

						"Output: " + outputsb.toString());
						callback.onValue(false);

					}

				}

				@Override
				public void success(ActionInvocation invocation) {
					callback.onValue(true);
					super.success(invocation);
				}

			};
			this.upnpService.getControlPoint().execute(test);
		}
	}

	@Override
	public void seekTo(int msec) {
		// Integer division drops the sub-second part and the time gets a fixed ".000" fraction, so
		// seekTo(95500) seeks to 95 whole seconds.
		String timeString = ModelUtil.toTimeString(msec / 1000);
		TransportLog.logDebug("n7.UpnpAVTransport", timeString + " "
				+ msec / 1000);
		if (this.avTransportService != null
				&& hasAction(this.avTransportService, "Seek")) {

			Seek seek = new Seek(this.avTransportService, SeekMode.REL_TIME,
					timeString + ".000") {

				@Override
				public void failure(ActionInvocation<?> invocation,
						UpnpResponse operation, String defaultMsg) {
					if (invocation != null) {
						if (operation == null) {
							operation = new UpnpResponse(-1, "no message");
						}
						if (defaultMsg == null) {
							defaultMsg = "no message";
						}
						TransportLog.logWarn("n7.UpnpAVTransport" + "#seekfail",
								"Seek fail " + defaultMsg + " \n"
										+ "Response detail: "
										+ operation.getResponseDetails() + " \n"
										+ "Status code: "
										+ operation.getStatusCode() + " \n"
										+ "Http Minor Version: "
										+ operation.getHttpMinorVersion()
										+ " \n" + "Statuse Message: "
										+ operation.getStatusMessage());

						invocation.getFailure().printStackTrace();

						StringBuilder inputsb = new StringBuilder();
						for (ActionArgumentValue<?> i : invocation.getInput()) {
							inputsb.append("\n" + i.getValue());
						}
						TransportLog.logWarn("n7.UpnpAVTransport" + "#seekfail",
								"Input: " + inputsb.toString());
						inputsb.delete(0, inputsb.length());

						StringBuilder outputsb = new StringBuilder();
						for (ActionArgumentValue<?> o : invocation.getOutput()) {
							outputsb.append("\n" + o.getValue());
						}
						TransportLog.logWarn(
								"n7.UpnpAVTransport" + "#seekfail", "Output: "
										+ outputsb.toString());

					}

				}

			};
			this.upnpService.getControlPoint().execute(
							seek);
		}
	}

	@Override
	public void seekWithCallback(int msec, final ResultCallback2<Integer> callback) {
		// Same whole-second truncation as seekTo, but the target is sent without the ".000"
		// fraction.
		String timeString = ModelUtil.toTimeString(msec / 1000);
		TransportLog.logDebug("n7.UpnpAVTransport", timeString + " "
				+ msec / 1000);
		if (hasAction(this.avTransportService, "Seek")) {
			// Set before the request is executed so no progress update from the poller can move
			// the UI between the request and its reply.
			seeking = true;

			Seek seek = new Seek(this.avTransportService, SeekMode.REL_TIME,
					timeString) {

				@Override
				public void failure(ActionInvocation<?> invocation,
						UpnpResponse operation, String defaultMsg) {
					if (invocation != null) {
						if (operation == null) {
							operation = new UpnpResponse(-1, "no message");
						}
						if (defaultMsg == null) {
							defaultMsg = "no message";
						}
						// The failure path reports through onResult with 100 and the message,
						// while success calls onDone; both paths clear seeking.
						callback.onResult(100, defaultMsg);
						seeking = false;

						TransportLog.logWarn("n7.UpnpAVTransport" + "#seekfail",
								"Seek fail " + defaultMsg + " \n"
										+ "Response detail: "
										+ operation.getResponseDetails() + " \n"
										+ "Status code: "
										+ operation.getStatusCode() + " \n"
										+ "Http Minor Version: "
										+ operation.getHttpMinorVersion()
										+ " \n" + "Statuse Message: "
										+ operation.getStatusMessage());

						invocation.getFailure().printStackTrace();

						StringBuilder inputsb = new StringBuilder();
						for (ActionArgumentValue<?> i : invocation.getInput()) {
							inputsb.append("\n" + i.getValue());
						}
						TransportLog.logWarn("n7.UpnpAVTransport" + "#seekfail",
								"Input: " + inputsb.toString());
						inputsb.delete(0, inputsb.length());

						StringBuilder outputsb = new StringBuilder();
						for (ActionArgumentValue<?> o : invocation.getOutput()) {
							outputsb.append("\n" + o.getValue());
						}
						TransportLog.logWarn(
								"n7.UpnpAVTransport" + "#seekfail", "Output: "
										+ outputsb.toString());

					}

				}

				@Override
				public void success(ActionInvocation invocation) {
					callback.onDone();
					seeking = false;
					super.success(invocation);

				}

			};
			this.upnpService.getControlPoint().execute(
							seek);
		}

	}

	@Override
	public void previous() {

		// PreviousTrackAction is executed directly on the AVTransport service, without the
		// hasAction check the other transport calls make.
		PreviousTrackAction nextTrackAction = new PreviousTrackAction(
				this.avTransportService);
		this.upnpService.getControlPoint()
				.execute(nextTrackAction);

	}

	@Override
	public void next() {
		NextTrackAction nextTrackAction = new NextTrackAction(
				this.avTransportService);
		this.upnpService.getControlPoint()
				.execute(nextTrackAction);

	}

	@Override
	public void setMuted(boolean mute) {

		// SetMute's own availability check decides whether the request is sent; if it is missing,
		// the call is only logged.
		if (!SetMute.checkActionAvailable(renderingControlService)) {
			Log.d("n7.UpnpAVTransport", "SetMute action is not available");
		} else {
			SetMute setMute = new SetMute(this.renderingControlService, mute) {

				@Override
				public void failure(ActionInvocation<?> invocation,
						UpnpResponse operation, String defaultMsg) {
					if (invocation != null) {

						if (operation == null) {
							operation = new UpnpResponse(-1, "no message");
						}
						if (defaultMsg == null) {
							defaultMsg = "no message";
						}

						TransportLog.logWarn("n7.UpnpAVTransport" + "#mutefail",
								"Mute fail " + defaultMsg + " \n"
										+ "Response detail: "
										+ operation.getResponseDetails() + " \n"
										+ "Status code: "
										+ operation.getStatusCode() + " \n"
										+ "Http Minor Version: "
										+ operation.getHttpMinorVersion()
										+ " \n" + "Statuse Message: "
										+ operation.getStatusMessage());

						invocation.getFailure().printStackTrace();

						StringBuilder inputsb = new StringBuilder();
						for (ActionArgumentValue<?> i : invocation.getInput()) {
							inputsb.append("\n" + i.getValue());
						}
						TransportLog.logWarn("n7.UpnpAVTransport" + "#mutefail",

						"Input: " + inputsb.toString());
						inputsb.delete(0, inputsb.length());

						StringBuilder outputsb = new StringBuilder();
						for (ActionArgumentValue<?> o : invocation.getOutput()) {
							outputsb.append("\n" + o.getValue());
						}
						TransportLog.logWarn("n7.UpnpAVTransport" + "#mutefail",

						"Output: " + outputsb.toString());

					}
				}

			};
			this.upnpService.getControlPoint().execute(setMute);
		}

	}

	@Override
	public void setVolume(float percent) {
		if (percent < 0) {
			percent = 0;
		}
		long maxVolume = this.getMaxVolume();
		// percent is a fraction of the renderer's volume maximum, rounded up. Example with max
		// 100: 0.37 gives 37 and 0.371 gives 38. Only the lower bound of percent is clamped.
		volume = (int) Math.ceil(maxVolume * percent);

		// The cache was updated above before the request, so getVolume reports the requested value
		// even if SetVolume later fails. This path ignores volumeAdjusting and pendingVolumeDelta.
		if (this.renderingControlService != null) {
			if (!SetVolume.checkActionAvailable(this.renderingControlService)) {

				Log.e("n7.UpnpAVTransport", "Volume action is not available");
			} else {
				SetVolume setVolume = new SetVolume(this.renderingControlService,
						volume) {

					@Override
					public void failure(ActionInvocation<?> invocation,
							UpnpResponse operation, String defaultMsg) {
						if (invocation != null) {

							if (operation == null) {
								operation = new UpnpResponse(-1, "no message");
							}
							if (defaultMsg == null) {
								defaultMsg = "no message";
							}

							TransportLog.logWarn("n7.UpnpAVTransport"
									+ "#volumefail",
									"Volume fail " + defaultMsg + " \n"
											+ "Response detail: "
											+ operation.getResponseDetails()
											+ " \n"

											+ "Status code: "
											+ operation.getStatusCode() + " \n"
											+ "Http Minor Version: "
											+ operation.getHttpMinorVersion()
											+ " \n" + "Statuse Message: "
											+ operation.getStatusMessage());

							invocation.getFailure().printStackTrace();

							StringBuilder inputsb = new StringBuilder();
							for (ActionArgumentValue<?> i : invocation
									.getInput()) {
								inputsb.append("\n" + i.getValue());
							}
							TransportLog.logWarn("n7.UpnpAVTransport"
									+ "#volumefail",

							"Input: " + inputsb.toString());
							inputsb.delete(0, inputsb.length());

							StringBuilder outputsb = new StringBuilder();
							for (ActionArgumentValue<?> o : invocation
									.getOutput()) {
								outputsb.append("\n" + o.getValue());
							}
							TransportLog.logWarn("n7.UpnpAVTransport"
									+ "#volumefail", "Output: "
									+ outputsb.toString());

						}
					}

					@Override
					public void success(ActionInvocation invocation) {
						super.success(invocation);
					}

				};
				this.upnpService.getControlPoint().execute(setVolume);
			}
		}

	}

	@Override
	public int getVolume() {
		return this.volume;
	}

	/**
	 * Ignored while an adjustment is outstanding or pending, so a late GetVolume reply cannot
	 * overwrite a value that adjustVolume is still sending.
	 */
	private void setVolumeCached(int v) {
		if (volumeAdjusting == true || pendingVolumeDelta != 0) {
			return;
		} else {
			this.volume = v;
		}
	}

	@Override
	public void adjustVolume(float delta) {
		// Coalescing: the first delta is sent at once and later ones accumulate until the reply.
		// Example: +5 is sent, +3 and +2 arrive meanwhile, so pendingVolumeDelta becomes 5 and one
		// more SetVolume of +5 follows.
		synchronized (volumeLock) {
			if (volumeAdjusting) {
				pendingVolumeDelta = pendingVolumeDelta + delta;
			} else {
				volumeAdjusting = true;
				applyVolumeDelta(delta);
			}
		}
	}

	/**
	 * Runs from the SetVolume reply: it either sends the accumulated delta, leaving
	 * volumeAdjusting true, or ends the adjustment. Calling applyVolumeDelta while holding
	 * volumeLock is fine because Java monitors are reentrant.
	 */
	private void flushPendingVolume() {
		synchronized (volumeLock) {
			if (pendingVolumeDelta != 0) {
				float delta = pendingVolumeDelta;
				pendingVolumeDelta = 0;
				applyVolumeDelta(delta);
			} else {
				volumeAdjusting = false;
			}
		}

	}

	private void applyVolumeDelta(float delta) {
		long maxVolume = this.getMaxVolume();
		TransportLog.logDebug("n7.UpnpAVTransport", "Rise volume " + delta);

		// The sum is truncated to a whole number and clamped to 0 through getMaxVolume. Examples
		// with maximum 100: 98 + 5.7 gives 103, stored as 100; 2 - 5 gives -3, stored as 0; 40 +
		// 2.9 gives 42.
		long newVolume = (long) (volume + delta);
		volume = (int) ((newVolume < 0 ? 0 : newVolume) > maxVolume ? maxVolume
				: (newVolume < 0 ? 0 : newVolume));

		if (!SetVolume.checkActionAvailable(this.renderingControlService)) {

			Log.e("n7.UpnpAVTransport", "Volume action is not available");
		} else {
			SetVolume setVolume = new SetVolume(this.renderingControlService,
					volume) {

				@Override
				public void failure(ActionInvocation<?> invocation,
						UpnpResponse operation, String defaultMsg) {
					if (invocation != null) {

						if (operation == null) {
							operation = new UpnpResponse(-1, "no message");
						}
						if (defaultMsg == null) {
							defaultMsg = "no message";
						}
						// Pending deltas are flushed on failure too, so later adjustments still go
						// out after a rejected request.
						flushPendingVolume();

						TransportLog.logWarn("n7.UpnpAVTransport"
								+ "#setvolumefail",
								"setVolume fail " + defaultMsg + " \n"
										+ "Response detail: "
										+ operation.getResponseDetails() + " \n"

										+ "Status code: "
										+ operation.getStatusCode() + " \n"
										+ "Http Minor Version: "
										+ operation.getHttpMinorVersion()
										+ " \n" + "Statuse Message: "
										+ operation.getStatusMessage());

						invocation.getFailure().printStackTrace();

						StringBuilder inputsb = new StringBuilder();
						for (ActionArgumentValue<?> i : invocation.getInput()) {
							inputsb.append("\n" + i.getValue());
						}
						TransportLog.logWarn("n7.UpnpAVTransport"
								+ "#setvolumefail",

						"Input: " + inputsb.toString());
						inputsb.delete(0, inputsb.length());

						StringBuilder outputsb = new StringBuilder();
						for (ActionArgumentValue<?> o : invocation.getOutput()) {
							outputsb.append("\n" + o.getValue());
						}
						TransportLog.logWarn("n7.UpnpAVTransport"
								+ "#setvolumefail", "Output: "
								+ outputsb.toString());

					}
				}

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					// Flushing after success either sends the next coalesced step or clears
					// volumeAdjusting.
					flushPendingVolume();
				}

			};
			this.upnpService.getControlPoint().execute(setVolume);
		}

	}

	@Override
	public long getMaxVolume() {
		// Defaults to 100 unless the service's Volume state variable declares an allowed range.
		// Example: a range of 0 to 60 gives 60, so setVolume(0.5f) sends 30.
		long max = 100;
		StateVariable state = null;
		if (this.renderingControlService != null) {
			state = this.renderingControlService.getStateVariable("Volume");
		}
		if (state != null && state.getTypeDetails() != null
				&& state.getTypeDetails().getAllowedValueRange() != null) {
			max = state.getTypeDetails().getAllowedValueRange().getMaximum();
		}
		return max;
	}

	@Override
	public void disconnect() {
		// Polling stops and listeners are dropped first so no callbacks fire during teardown. The
		// service references are nulled and destroyed is set only when Stop reports back, after
		// which calls that check avTransportService do nothing.
		stopPolling();
		listeners.clear();
		stopWithCallback(new ValueCallback<Boolean>() {
			@Override
			public void onValue(Boolean value) {
				avTransportService = null;
				upnpService = null;
				destroyed = true;
			}
		});

	}

	private void notifyStateChanged(TransportState newState) {
		// State changes reported while an action is in progress or a seek is outstanding are not
		// delivered; nothing replays them afterwards.
		if (!this.actionInProgress) {
			if (!this.seeking) {
				TransportLog.logDebug("n7.UpnpAVTransport", "State changed : "
						+ newState.name() + " progress: " + progress
						+ " time to end: " + timeToEnd);
				for (PlayerListener listener : listeners) {
					switch (newState) {
					case STOPPED:
						TransportLog.logDebug("n7.UpnpAVTransport",
								"state STOPPED");
						// Idle (0) only when progress is a number, at least 3000 ms remain and at
						// least 10% has played; otherwise end of data (-1). Example with a 200000
						// ms track: elapsed 60000 gives progress 0.3 and 140000 ms left, so 0;
						// elapsed 198500 leaves 1500 ms, so -1.
						if (!Float.isNaN(progress) && !(timeToEnd < 3000)
								&& !(progress < 0.1F)) {
							listener.onStateChanged(0);
							TransportLog.logDebug("n7.UpnpAVTransport",
									"\t> Transmitting STATE_IDLE");
						} else {
							listener.onStateChanged(-1);
							TransportLog.logDebug("n7.UpnpAVTransport",
									"\t> Transmitting STATE_END_OF_DATA");
						}
						break;

					case PLAYING:
						listener.onStateChanged(1);
						TransportLog.logDebug("n7.UpnpAVTransport",
								"state PLAYING");
						break;
					// TRANSITIONING is logged without a listener callback, and states without a
					// case here send nothing.
					case TRANSITIONING:
						TransportLog.logDebug("n7.UpnpAVTransport",
								"state TRANSITIONING");
						break;

					case PAUSED_PLAYBACK:
						TransportLog.logDebug("n7.UpnpAVTransport",
								"state PAUSED_PLAYBACK");
						listener.onStateChanged(4);
						break;
					case NO_MEDIA_PRESENT:
						TransportLog.logDebug("n7.UpnpAVTransport",
								"state NO_MEDIA_PRESENT");
						listener.onStateChanged(0);
						break;
					}
				}
			}

		}
	}

	/**
	 * The return inside the loop stops delivery to every remaining listener as soon as
	 * actionInProgress is seen set.
	 */
	private void notifyProgress(int time, int duration, int index) {
		if (!this.seeking) {
			for (PlayerListener listener : listeners) {
				if (!this.actionInProgress) {
					listener.onProgress(time, duration);
				} else {
					return;
				}
			}
		}

	}

	/**
	 * Polling stops before listeners hear of the error through onTrackChanged, so after a failed
	 * reconnect no further poll requests are sent.
	 */
	private void notifyError(NameProvider provider) {
		stopPolling();
		for (PlayerListener listener : listeners) {
			listener.onTrackChanged(provider);

		}
	}

	/**
	 * The item is registered through addItem to obtain the id that listeners receive; when
	 * suppressTrackChange is set, one call is consumed without notifying anyone.
	 */
	private void notifyTrackChanged(MusicTrack currentPlaying, int index) {
		if (suppressTrackChange) {
			suppressTrackChange = false;
		} else {
			ItemRegistry libraryInterface = (ItemRegistry) TrackRepository
					.getInstance().getLibraryInterface();
			currentItemId = libraryInterface.addItem(currentPlaying);
			for (PlayerListener listener : listeners) {
				listener.onSongChanged(currentItemId, index);
			}
		}
	}

	/**
	 * Also reached with a null item when the renderer's metadata no longer parses while a music
	 * track was current.
	 */
	private void notifyVideoChanged(VideoItem item, int index) {
		if (!this.seeking) {
			ItemRegistry libraryInterface = (ItemRegistry) TrackRepository
					.getInstance().getLibraryInterface();
			currentItemId = libraryInterface.addItem(item);
			for (PlayerListener listener : listeners) {
				listener.onSongChanged(currentItemId, index);
			}
		}
	}

	private PositionInfo positionInfo;
	private long trackDurationMs;

	/**
	 * Example: duration 240 s and elapsed 60 s give 240000 and 60000 ms, progress 0.25 and 180000
	 * ms to the end. Progress is reported before metadata is examined, so listeners see the new
	 * time before any track change.
	 */
	private void handlePositionInfo(PositionInfo info) {
		positionInfo = info;
		int trackDuration = (int) (info.getTrackDurationSeconds() * 1000);
		trackDurationMs = trackDuration;
		int time = (int) (info.getTrackElapsedSeconds() * 1000);
		progress = (time * 1.0f) / trackDuration;
		timeToEnd = trackDuration - time;
		int track = info.getTrack().getValue().intValue();
		String trackMetaData = info.getTrackMetaData();

		notifyProgress(time, trackDuration,
				info.getTrack().getValue().intValue());

		handleTrackMetadata(trackMetaData, track);
	}

	/**
	 * Runs on its own thread because the loop below sleeps; the refresh and connection test
	 * themselves are posted to the handler thread.
	 */
	private void dispatchDeviceErrors(LinkedList<ActionException> actionErrors) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Log.d("n7.UpnpAVTransport", "Dispatch Remote Device Error - reconnect to renderer");
				// Repeated action errors: refresh the device and test the
				// connection; report the device as disconnected if that fails.
				final long time = System.currentTimeMillis();

				// A mutable holder is used because the anonymous classes below can only capture
				// effectively final locals.
				class ReconnectState {
					boolean connected = false;
				}
				final ReconnectState state = new ReconnectState();
				// Attempts start about 2000 ms apart within a 4000 ms window, so at most about two
				// refresh-and-test rounds are issued. testConnection answers asynchronously, so a
				// late success can land after the loop has ended.
				while ((state.connected == false)
						&& ((System.currentTimeMillis() - time) < 4000)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								refreshDevice();

								testConnection(new ValueCallback<Boolean>() {

									@Override
									public void onValue(Boolean value) {
										if (value == true) {
											state.connected = true;
											Log.d("n7.UpnpAVTransport",
													"Reconnect success");
										}
									}
								});
							} catch (UpnpException e) {
								Log.d("n7.UpnpAVTransport", "dispatchRemoteDeviceError error");
								e.printStackTrace();
								state.connected = false;
							}

						}
					});

					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The verdict is posted to the handler so notifyError runs on the same thread as
				// the other posted notifications.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (state.connected == false) {
							Log.e("n7.UpnpAVTransport",
									"Reconnect fail!!!");
							notifyError(new NameProvider() {
								@Override
								public String getName() {
									return "Device disconected!";
								}
							});
						}
					}
				});
			}

		};
		new ExceptionHandlingThread(runnable, "Dispatch Remote Device Error")
				.start();
	}

	/**
	 * Only a change of state is posted to listeners. The posted runnable reads the field when it
	 * runs, so two quick changes both report the newer state.
	 */
	private synchronized void updateTransportState(final TransportState state) {
		TransportLog.logDebug("n7.UpnpAVTransport#status",
				"Transportstate: " + state.getValue());

		if (!state.equals(transportState)) {
			TransportLog.logDebug("n7.UpnpAVTransport", "change from: "
					+ transportState.name() + " to " + state.name());
			transportState = state;
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyStateChanged(transportState);
				}
			});
		}
	}

	private void handleTrackMetadata(String metadata, int track) {
		Item currentPlaying = null;
		// A null parse result is treated as "nothing playing" only when a music track is current;
		// otherwise it leaves all state unchanged.
		currentPlaying = DidlUtils.parseItem(metadata);
		if (currentPlaying == null && currentMusic != null) {
			TransportLog.logDebug("n7.UpnpAVTransport",
					"Curent track change to null");
			notifyVideoChanged(null, 0);
		} else {
			if (currentPlaying instanceof MusicTrack) {
				MusicTrack audio = (MusicTrack) currentPlaying;
				// The empty branch is the no-change case: same item equal to currentMusic and same
				// track number. Any other music item updates currentMusic and playbackIndex before
				// notifying.
				if (!(currentMusic == null || !audio.equals(currentMusic) || track != playbackIndex)) {

				} else {
					if (currentMusic != null) {
						TransportLog.logDebug("n7.UpnpAVTransport",
								"Dispatch on playback change: "
										+ playbackIndex + ". "
										+ currentMusic.getTitle()
										+ " to " + track + ". "
										+ audio.getTitle());
					} else {
						TransportLog.logDebug("n7.UpnpAVTransport",
								"Dispatch on playback change: null" + " to "
										+ track + ". " + audio.getTitle());
					}
					currentMusic = audio;
					playbackIndex = track;
					notifyTrackChanged(currentMusic, playbackIndex);
				}
			} else if (currentPlaying instanceof VideoItem) {
				VideoItem videoItem = (VideoItem) currentPlaying;
				// Videos use the same change rule as music but keep their own currentVideoItem,
				// while sharing playbackIndex.
				if (currentVideoItem == null
						|| !videoItem.equals(currentVideoItem)
						|| track != playbackIndex) {
					TransportLog.logDebug("n7.UpnpAVTransport",
							"Video changed name: " + currentPlaying.getTitle());
					currentVideoItem = videoItem;
					playbackIndex = track;
					notifyVideoChanged(currentVideoItem, playbackIndex);
				}
			}
		}
	}

	private void playItem(Item item) {
		// Set before the item is queued so the next timer tick already skips polling.
		actionInProgress = true;
		TransportLog.logDebug("n7.UpnpAVTransport", "Item set to play: "
				+ item.getTitle());
		PlayItemAction itemAction = new PlayItemAction(item);
		playQueue.enqueue(itemAction);
	}

	/**
	 * Holds at most one running and one waiting action: a newer enqueue replaces the waiting one.
	 * Example: while A runs, B and then C are enqueued; B is dropped and C starts after A.
	 */
	class PlayItemQueue {

		private PlayItemAction current;
		private PlayItemAction next;
		private Object lock = new Object();
		/**
		 * Created during the player's construction, so it binds to the same thread's Looper as the
		 * outer handler.
		 */
		private Handler handler = new Handler();

		public PlayItemQueue() {
		}

		/**
		 * Every finished chain, successful or not, leads to playNext.
		 */
		private ValueCallback<Boolean> onItemDone = new ValueCallback<Boolean>() {
			@Override
			public void onValue(Boolean value) {
				playNext();
			}
		};

		public void enqueue(PlayItemAction action) {
			synchronized (lock) {
				if (current == null) {
					current = action;
					current.start(onItemDone);
				} else {
					next = action;
				}
			}
		}

		public void playNext() {
			// The next action starts 500 ms after the previous one reports back. When nothing is
			// waiting, actionInProgress is cleared, which lets polling resume, and the next
			// track-change notification is suppressed.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d("n7.UpnpAVTransport", "run next Play item");
					synchronized (lock) {
						current = next;
						next = null;
						if (current != null) {
							Log.d("n7.UpnpAVTransport",
									"Next item playing execute");
							actionInProgress = true;
							current.start(onItemDone);
						} else {
							suppressTrackChange = true;
							actionInProgress = false;
						}
					}

				}
			}, 500);

		}
	}

	public class PlayItemAction {
		private Item item;
		private String itemUri;
		private String itemMetadata;

		/**
		 * The first resource's URI is used, or an empty string if the item has none; metadata is
		 * the item wrapped in DIDL-Lite and stays null if generation throws.
		 */
		public PlayItemAction(Item item) {
			this.item = item;
			itemUri = "";
			List<Res> resources = item.getResources();
			if (resources != null && resources.size() > 0) {
				Res res = resources.get(0);
				itemUri = res.getValue();
				TransportLog.logDebug("n7.UpnpAVTransport", itemUri);
			}
			DIDLContent didl = new DIDLContent();
			didl.addItem(item);
			itemMetadata = null;
			try {
				itemMetadata = new DIDLParser().generate(didl);
				Log.d("n7.UpnpAVTransport#meta", itemMetadata);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Separate counters for SetAVTransportURI and Stop failures, both checked against
		 * maxRetries.
		 */
		private int retryCount = 0;
		private int stopRetryCount = 0;
		private int attempts = 0;
		private int maxRetries = 3;
		private ValueCallback<Boolean> stepCallback;
		private ValueCallback<Void> finalCallback;
		private boolean cancelled = false;

		/**
		 * The chain runs Stop (via stopWithCallback), then SetAVTransportURI, then Play.
		 * stepCallback receives the Play result and advances the queue whether it succeeded or not.
		 */
		public void start(ValueCallback<Boolean> callback) {
			TransportLog.logDebug("n7.UpnpAVTransport.PlayItemAction",
					"1st action - stop media");
			// stepCallback is the queue's onItemDone; it receives the Play result once the chain
			// finishes.
			stepCallback = callback;
			stopWithCallback(stopStepCallback);
		}

		private ValueCallback<Boolean> stopStepCallback = new ValueCallback<Boolean>() {
			@Override
			public void onValue(Boolean value) {
				// Once the player is destroyed, replies arriving for this chain go no further.
				if (destroyed == false) {
					TransportLog.logDebug(
							"n7.UpnpAVTransport.PlayItemAction",
							"2nd action - after stop media");

					if (value == true) {
						updateTransportState(transportState);

						if (cancelled || renderingControlService == null) {
							if (finalCallback != null) {
								finalCallback.onValue(null);
							}
							TransportLog.logDebug(
									"n7.UpnpAVTransport.PlayItemAction",
									"Action canceled");
						} else {
							// Stamped before SetAVTransportURI is sent, so pollers whose requests
							// began earlier discard replies that still describe the previous item.
							lastSetTime = System.currentTimeMillis();
							if (hasAction(avTransportService,
									"SetAVTransportURI")) {

								SetAVTransportURI setURI = new SetAVTransportURI(
										avTransportService, itemUri,
										itemMetadata) {
									@Override
									public void success(
											ActionInvocation<?> invocation) {
										if (!cancelled) {
											playItemStep(playStepCallback);
											retryCount = 0;
										} else {
											if (finalCallback != null) {
												finalCallback.onValue(null);
											}
										}
										super.success(invocation);
									}

									@Override
									public void failure(
											ActionInvocation<?> invocation,
											UpnpResponse operation,
											String defaultMsg) {
										TransportLog.logDebug(
												"n7.UpnpAVTransport",
												"SetAVTransportURI failed: "
														+ defaultMsg);

										// SetURI failures re-enter this callback with true,
										// resending SetURI without another Stop. After three
										// retries the fourth failure moves on to Play, so SetURI
										// is sent at most four times.
										if (retryCount >= maxRetries) {
											TransportLog
													.logDebug(
															"n7.UpnpAVTransport.PlayItemAction",
															"Failure limit exceeded - move to next step");
											retryCount = 0;
											playItemStep(playStepCallback);
										} else {

											if (!cancelled) {
												TransportLog
														.logDebug(
																"n7.UpnpAVTransport.PlayItemAction",
																"SetURI fail. Invoke again");
												retryCount++;
												stopStepCallback
														.onValue(true);
											}

										}
										if (cancelled) {
											if (finalCallback != null) {
												finalCallback.onValue(null);
											}
										}
									}
								};

								if (!cancelled && upnpService != null) {
									TransportLog
											.logDebug(
													"n7.UpnpAVTransport.PlayItemAction",
													"SetAvTransportUri action invoke");
									upnpService.getControlPoint().execute(
													setURI);
								} else {
									TransportLog
											.logDebug(
													"n7.UpnpAVTransport.PlayItemAction",
													"Action canceled");
								}

							}
						}
					} else {
						// Stop is retried while the counter is 3 or less: failures at counts 0 to
						// 3 resend it, and the fifth failure proceeds as if Stop had succeeded, so
						// at most five Stops are sent.
						if (stopRetryCount > maxRetries) {
							TransportLog
									.logDebug(
											"n7.UpnpAVTransport.PlayItemAction",
											"Failure limit exceeded - move to next step");
							onValue(true);
						} else {
							TransportLog.logDebug(
									"n7.UpnpAVTransport.PlayItemAction",
									"Invoke again");
							stopRetryCount++;
							stopWithCallback(this);
						}
					}
				}
			}
		};

		/**
		 * Runs for both Play outcomes despite the log text. The PLAYING notification goes through
		 * notifyStateChanged and is subject to its actionInProgress and seeking gates.
		 */
		private ValueCallback<Boolean> playStepCallback = new ValueCallback<Boolean>() {
			@Override
			public void onValue(Boolean value) {
				TransportLog.logDebug("n7.UpnpAVTransport.PlayItemAction",
						"Remote play item success " + item.getTitle());
				notifyStateChanged(TransportState.PLAYING);
				if (stepCallback != null && !cancelled) {
					stepCallback.onValue(value);
				}
				if (cancelled) {
					if (finalCallback != null) {
						finalCallback.onValue(null);
					}
				}
			}
		};

		/**
		 * Reports true when Play succeeds and false on any failure; the finally block ensures
		 * false is still reported if logging the failure throws.
		 */
		public void playItemStep(final ValueCallback<Boolean> callback) {

			TransportLog.logDebug("n7.UpnpAVTransport.PlayItemAction",
					"3th action - play item");

			if (avTransportService != null
					&& hasAction(avTransportService, "Play")) {

				Play play1 = new Play(avTransportService) {

					@Override
					public void failure(ActionInvocation<?> invocation,
							UpnpResponse operation, String defaultMsg) {
						StringBuilder logsb = new StringBuilder();
						// Without an invocation there are no details to log, so an empty output
						// line is written and the failure is reported at once.
						if (invocation == null) {
							TransportLog.logWarn("n7.UpnpAVTransport"
									+ "#playfail",

							"Output: " + logsb.toString());
							callback.onValue(false);
						} else {
							try {

								if (operation == null) {
									operation = new UpnpResponse(-1,
											"no message");
								}
								if (defaultMsg == null) {
									defaultMsg = "no message";
								}

								TransportLog
										.logWarn("n7.UpnpAVTransport"
												+ "#playfail",
												"Play fail "
														+ defaultMsg
														+ " \n"
														+ "Response detail: "
														+ operation
																.getResponseDetails()
														+ " \n"

														+ "Status code: "
														+ operation
																.getStatusCode()
														+ " \n"
														+ "Http Minor Version: "
														+ operation
																.getHttpMinorVersion()
														+ " \n"
														+ "Statuse Message: "
														+ operation
																.getStatusMessage());

								if (invocation.getFailure() != null) {
									invocation.getFailure().printStackTrace();
								}

								for (ActionArgumentValue<?> i : invocation
										.getInput()) {
									logsb.append("\n" + i.getValue());
								}

								TransportLog.logWarn("n7.UpnpAVTransport"
										+ "#playfail",

								"Input: " + logsb.toString());
								logsb.delete(0, logsb.length());
								for (ActionArgumentValue<?> o : invocation
										.getOutput()) {
									logsb.append("\n" + o.getValue());
								}

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								TransportLog.logWarn("n7.UpnpAVTransport"
										+ "#playfail",

								"Output: " + logsb.toString());
								callback.onValue(false);
							}

						}
					}

					@Override
					public void success(ActionInvocation invocation) {
						callback.onValue(true);
						super.success(invocation);
					}

				};
				upnpService.getControlPoint().execute(
								play1);
			}
		}
	}

	/**
	 * The eleventh failure since the last successful reply starts a reconnect and resets the
	 * counter. Example: ten failed polls, then one more, dispatches the reconnect; a successful
	 * reply in between would have reset both the count and the list.
	 */
	public void onActionError(ActionException exception) {
		errors.add(exception);
		errorCount++;
		if (errorCount > 10) {
			Log.d("n7.UpnpAVTransport#cvr", "errorsCounter > 10.");
			errorCount = 0;
			dispatchDeviceErrors(errors);
		}
	}

	public void clearErrors() {
		errors.clear();
		errorCount = 0;
	}

	/**
	 * One instance is reused for every poll; lastRequestTime lets replies to requests issued
	 * before the last SetURI be discarded.
	 */
	public class PositionInfoPoller extends GetPositionInfo {

		private long lastRequestTime = 0;

		public PositionInfoPoller(Service service) {
			super(service);
		}

		@Override
		public void received(ActionInvocation<?> actionInvocation,
				PositionInfo positionInfo) {
			clearErrors();
			positionReady = true;
			// Example: SetURI stamped at t=1000 and a poll issued at t=900 whose reply arrives at
			// t=1100; 900 is not greater than 1000, so the reply is dropped.
			if (this.lastRequestTime > lastSetTime) {
				handlePositionInfo(positionInfo);
			}
		}

		@Override
		public void failure(ActionInvocation<?> invocation,
				UpnpResponse operation, String defaultMsg) {
			// Reset on failure as well, otherwise the timer would never send another position
			// request.
			positionReady = true;
			try {
				throw new Exception(defaultMsg);
			} catch (Exception e) {
				Log.e("n7.UpnpAVTransport", e.getMessage());
				onActionError(invocation.getFailure());
			}

		}

		public void poll() {
			// Marked busy and stamped before execute, so the reply cannot arrive before the stamp
			// exists.
			positionReady = false;
			lastRequestTime = System.currentTimeMillis();
			upnpService.getControlPoint().execute(
							this);
		}
	}

	public class TransportInfoPoller extends GetTransportInfo {

		long lastRequestTime = 0;

		public TransportInfoPoller(Service service) {
			super(service);
		}

		@Override
		public void received(ActionInvocation<?> invocation, TransportInfo info) {
			clearErrors();
			// Same staleness filter as the position poller, applied to transport state.
			if (this.lastRequestTime > lastSetTime) {
				TransportState transportState = info
						.getCurrentTransportState();
				updateTransportState(transportState);
			}
		}

		@Override
		public void failure(ActionInvocation<?> invocation,
				UpnpResponse operation, String defaultMsg) {
			Log.e("n7.UpnpAVTransport", defaultMsg);
			onActionError(invocation.getFailure());
		}

		/**
		 * The timestamp here is taken after execute returns rather than before.
		 */
		public void poll() {
			upnpService.getControlPoint().execute(
							this);
			lastRequestTime = System.currentTimeMillis();
		}
	}

	private void startPolling(long period) {
		// Only the constructor calls this; the guards keep a second timer from being created while
		// one exists.
		if (!this.destroyed && pollTimer == null) {
			pollTimer = new Timer();
			pollTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Each tick runs on the timer's own thread: a position poll when the cached
					// state is PLAYING, the previous position reply has arrived and no action is
					// in progress, then a 200 ms pause, then a transport poll whenever no action
					// is in progress.
					if (actionInProgress) {
						TransportLog.logDebug("n7.UpnpAVTransport#status",
								"Play method still invoking...");
					}
					// This uses the state cached from transport polls, so position polling begins
					// only after a transport reply has reported PLAYING.
					if (getTransportState().equals(TransportState.PLAYING)
							&& positionReady) {

						if (avTransportService != null) {
							if (!actionInProgress) {
								if (positionPoller == null
										&& hasAction(avTransportService,
												"GetPositionInfo")) {
									positionPoller = new PositionInfoPoller(
											avTransportService);

								}
								if (positionPoller != null)
									positionPoller.poll();
							}
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (avTransportService != null) {
						if (!actionInProgress) {
							if (transportInfoPoller == null
									&& hasAction(avTransportService,
											"GetTransportInfo")) {
								transportInfoPoller = new TransportInfoPoller(
										avTransportService);
							}

							if (transportInfoPoller != null) {
								transportInfoPoller.poll();
							}
						}
					}

				}
			}, 0, period);
			if (renderingControlService != null) {
				try {
					GetVolume volumeRequest = new GetVolume(
							renderingControlService) {
						@Override
						public void failure(ActionInvocation<?> invocation,
								UpnpResponse operation, String defaultMsg) {
							if (invocation != null) {

								if (operation == null) {
									operation = new UpnpResponse(-1,
											"no message");
								}
								if (defaultMsg == null) {
									defaultMsg = "no message";
								}
								TransportLog.logWarn("n7.UpnpAVTransport"
										+ "#getvolumefail",
										"Volume fail " + defaultMsg + " \n"
												+ "Response detail: "
												+ operation.getResponseDetails()
												+ " \n"

												+ "Status code: "
												+ operation.getStatusCode()
												+ " \n"
												+ "Http Minor Version: "
												+ operation
														.getHttpMinorVersion()
												+ " \n" + "Statuse Message: "
												+ operation.getStatusMessage());

								invocation.getFailure().printStackTrace();

								StringBuilder inputsb = new StringBuilder();
								for (ActionArgumentValue<?> i : invocation
										.getInput()) {
									inputsb.append("\n" + i.getValue());
								}
								TransportLog.logWarn("n7.UpnpAVTransport"
										+ "#getvolumefail",

								"Input: " + inputsb.toString());
								inputsb.delete(0, inputsb.length());

								StringBuilder outputsb = new StringBuilder();
								for (ActionArgumentValue<?> o : invocation
										.getOutput()) {
									outputsb.append("\n" + o.getValue());
								}
								TransportLog.logWarn("n7.UpnpAVTransport"
										+ "#getvolumefail", "Output: "
										+ outputsb.toString());

							}
						}

						@Override
						public void received(ActionInvocation<?> invocation,
								int currentVolume) {
							// The reported volume is cached only if no adjustment is running or
							// pending.
							setVolumeCached(currentVolume);
						}
					};
					this.upnpService.getControlPoint().execute(volumeRequest);
				} catch (Exception e) {
					// If the request cannot be executed, or the service is missing, the cache is
					// seeded with a fixed value of 4.
					setVolumeCached(4);
				}
			} else {
				setVolumeCached(4);
			}
		}
	}

	/**
	 * Returns false for a null service or a missing action, logging the caller as reported by
	 * UpnpManager; every guarded request in this class checks its action name here first.
	 */
	private boolean hasAction(Service<?, ?> service, String actionName) {
		boolean result = false;

		if (service == null) {
			Log.d("n7.UpnpAVTransport",
					"Service cannotbe null " + UpnpManager.getCallerMethod(1)
							+ " (SourceFile:" + UpnpManager.getCallerLine(1)
							+ ")");
		} else {
			Action<?> action = service.getAction(actionName);
			if (action == null) {
				Log.e("n7.UpnpAVTransport", "Action [" + actionName
						+ "] is not available. From method: "
						+ UpnpManager.getCallerMethod(1) + " (SourceFile:"
						+ UpnpManager.getCallerLine(1) + ")");
			} else {
				result = true;
			}
		}
		return result;
	}

	private void cancelTimer() {
		// Cancelling lets a tick that is already running finish, stops future ticks, and purge
		// drops the cancelled tasks.
		if (pollTimer != null) {
			pollTimer.cancel();
		}
		if (pollTimer != null) {
			pollTimer.purge();
		}
		pollTimer = null;
	}

	/**
	 * invokes GetCurrentTransportActions to test the connection with the renderer
	 */
	@Override
	public void testConnection(final ValueCallback<Boolean> callback) {

		// Without the AVTransport service the answer is false at once; otherwise any reply to
		// GetCurrentTransportActions counts as connected and any failure as not.
		if (avTransportService == null) {
			TransportLog
					.logDebug("n7.UpnpAVTransport",
							"Test service invoked after remote device connecion is close");
			callback.onValue(false);
		} else if (hasAction(this.avTransportService,
				"GetCurrentTransportActions")) {
			GetCurrentTransportActions test = new GetCurrentTransportActions(
					this.avTransportService) {

				@Override
				public void received(ActionInvocation actionInvocation,
						TransportAction[] actions) {
					callback.onValue(true);

				}

				@Override
				public void failure(ActionInvocation<?> invocation,
						UpnpResponse operation, String defaultMsg) {
					callback.onValue(false);

				}
			};
			this.upnpService.getControlPoint().execute(test);
		}
	}

	@Override
	public void setSongId(Long songId) {
		// Only music and video entries start playback; unknown ids and other item types are
		// ignored, and a destroyed player's exception from playVideo is printed.
		TrackInfo item = TrackRepository.getInstance().getItem(songId);
		if (item != null) {
			if (item instanceof MusicEntry) {
				MusicEntry entry = (MusicEntry) item;
				setTrack(entry.getMusicTrack());
			} else if (item instanceof VideoEntry) {
				VideoEntry entry = (VideoEntry) item;
				try {
					playVideo(entry.getVideoItem());
				} catch (RemotePlayerNotAvailableException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void addListener(PlayerListener listener) {
		// Listeners added after disconnect stay registered, but polling has stopped by then.
		listeners.add(listener);
	}

	@Override
	public void removeListener(PlayerListener listener) {
		listeners.remove(listener);
	}

	@Override
	public int getElapsedMs() {
		// Elapsed ms of the last position reply, and -1 before the first one.
		return positionInfo == null ? -1 : (int) (positionInfo
				.getTrackElapsedSeconds() * 1000);
	}

	/**
	 * Track duration in milliseconds from the last accepted position reply, or 0 before any reply.
	 */
	@Override
	public long getDuration() {
		return trackDurationMs;
	}
}
