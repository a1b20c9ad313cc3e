package com.vallenex.android.multiscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ItvScreenRemoteKey;
import com.vallenex.android.constants.ItvScreenType;
import com.vallenex.android.multiscreen.capabilities.Capability;
import com.vallenex.android.multiscreen.messagefactory.AbsMessageFactory;
import com.vallenex.android.multiscreen.messagefactory.JSONMessageFactory;
import com.vallenex.android.multiscreen.messagefactory.PipeMessageFactory;
import com.vallenex.android.utils.ItvLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;

/**
 * Describes a screen that can be paired with based on the MSCS protocols (currently JSON and Pipe)
 */
public abstract class ItvScreenDevice {

	/******************************************************************************************************************
	 * Enums
	 ******************************************************************************************************************/

	public enum ItvScreenCapability {
		PUSH,
		PULL,
		REMOTE,
		TRANSCODING;
		
		/**
		 * Convenience set for checks such as hasAnyCapability(PUSH_PULL_REMOTE); TRANSCODING is
		 * left out.
		 */
		public static final ItvScreenCapability[] PUSH_PULL_REMOTE = new ItvScreenCapability[]{PUSH, PULL, REMOTE};
	};
	
	/**
	 * MSCS Commands
	 */
	public enum MessageCommand {
		HELLO, // 0
		DISCOVER, // 1
		REMOTE_KEY, // 2
		PUSH, // 3
		PULL, // 4
		STOP, // 5
		ACK // 6
	};
	
	/******************************************************************************************************************
	 * Members
	 ******************************************************************************************************************/

	private InetAddress mAddress;
	private String mDeviceId;
	private String mName;	
	/**
	 * Both classes are resolved reflectively: the communicator through a static getInstance(), the
	 * factory through static new*Message methods.
	 */
	private Class<? extends AbsMseCommunicator> mCommunicator;
	private Class<? extends AbsMessageFactory> mMessageFactory;
	
	/******************************************************************************************************************
	 * Bundles/Status Getter Methods
	 ******************************************************************************************************************/


	public void setIdentifier(Object address) {
		// The identifier type selects the wire format: an InetAddress means Pipe messaging, a
		// String device id means JSON. Any other type, or null, changes nothing.
		if (address instanceof InetAddress) {
			mAddress = (InetAddress) address;
			mMessageFactory = PipeMessageFactory.class;
		} else if (address instanceof String) {
			mDeviceId = (String) address;
			mMessageFactory = JSONMessageFactory.class;
		}
	}
	
	/**
	 * Sets the message factory/string encoder 
	 * @param factory
	 */
	public void setMessageFactory(Class<? extends AbsMessageFactory> factory) {
		mMessageFactory = factory;
	}
	
	/**
	 * Sets the message transporter/encoder/decoder 
	 * @param communicator
	 */
	public void setCommunicator(Class<? extends AbsMseCommunicator> communicator) {
		mCommunicator = communicator;
	}
	
	/**
	 * Throws NullPointerException if setCommunicator was never called.
	 */
	public boolean isLocal() {
		return mCommunicator.equals(LocalMseCommunicator.class);
	}
	
	public Class<? extends AbsMseCommunicator> getCommunicatorClass() {
		return mCommunicator;
	}
	
	/**
	 * Every reflection failure is logged and then reported as InstantiationException, as is a
	 * getInstance() that returns null, so callers only need to handle one exception type.
	 */
	public AbsMseCommunicator getCommunicator() throws InstantiationException {
		AbsMseCommunicator msc = null;
		// The communicator class is expected to expose a static getInstance()
		try {
			// getDeclaredMethod does not search superclasses, so getInstance must be declared on
			// the concrete communicator class itself.
			Method instanceGetter = mCommunicator.getDeclaredMethod("getInstance");
			msc = (AbsMseCommunicator) instanceGetter.invoke(null);
		} catch (NoSuchMethodException e) {
			ItvLog.w(getType().name(), "Failed to obtain communicator", e);
		} catch (IllegalArgumentException e) {
			ItvLog.w(getType().name(), "Failed to obtain communicator", e);
		} catch (IllegalAccessException e) {
			ItvLog.w(getType().name(), "Failed to obtain communicator", e);
		} catch (InvocationTargetException e) {
			ItvLog.w(getType().name(), "Failed to obtain communicator", e);
		}
		if (msc == null) {
			throw new InstantiationException("Communicator returned null, maybe not instantiated");
		}
		return msc;
	}
	
	public void setAddress(InetAddress address) {
		// A null address never clears a known address, so a later lookup without an address keeps
		// the earlier one.
		if (address != null) { // Ignore nulls
			mAddress = address;
		}
	}
	
	public InetAddress getAddress() {
		return mAddress;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public String getName() {
		return mName;
	}
	
	public abstract ItvScreenType getType();
	
	protected abstract Capability[] getCapabilities();

	/**
	 * The base class has no capability lookup and always returns null; subclasses that keep
	 * capabilities override this.
	 */
	public Capability getCapability(ItvScreenCapability capability) {
		return null;
	}

	
	/**
	 * Retrieves the deviceId for JSON messaging or the address for Pipe messaging
	 * @return
	 */
	public Object getIdentifier() {
		// The device id takes precedence, so a device known by both an id and an address is
		// identified by its id.
		return mDeviceId != null ? mDeviceId : mAddress;
	}

	
	
	/******************************************************************************************************************
	 * Messaging
	 ******************************************************************************************************************/

	
	/**
	 * Constructs command to push media content by URL to the screen
	 * 
	 * @param screenName Name of the device to display the UI
	 * @param volume
	 * @param userId
	 * @param mediaUrl Absolute URL of the content to be pushed
	 * @return The message string in the correct format
	 */
	public String createPushCommand(String screenName, Integer userId, Integer volume, String mediaUrl) {
		String pushMessage = null;
		try {
			// The factory must declare a static method with exactly these parameter types, in this
			// order. The result is null if the lookup or the call fails, so callers must check for
			// null before sending.
			Method pushMessageMethod = mMessageFactory.getDeclaredMethod("newPushMessage", String.class, Integer.class, Integer.class, String.class);
			pushMessage = (String) pushMessageMethod.invoke(null, screenName, userId, volume, mediaUrl);
		} catch (NoSuchMethodException e) {
			ItvLog.e(getType().name(), mMessageFactory.getSimpleName() + " seems lacking push messaging");
		} catch (IllegalArgumentException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (IllegalAccessException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (InvocationTargetException e) {
			ItvLog.e(getType().name(), e.toString());
		}
		return pushMessage;
	}
	
	/**
	 * Constructs command to pull media content from the screen
	 * 
	 * @return The message string in the correct format
	 */
	public String createPullCommand(Integer userId) {
		String pullMessage = null;
		try {
			// Same contract as the push command: a static method taking one Integer, and a null
			// return on any failure.
			Method pullMessageMethod = mMessageFactory.getDeclaredMethod("newPullMessage", Integer.class);
			pullMessage = (String) pullMessageMethod.invoke(null, userId);
		} catch (NoSuchMethodException e) {
			ItvLog.e(getType().name(), e.toString());
			ItvLog.e(getType().name(), mMessageFactory.getSimpleName() + " seems lacking pull messaging");
		} catch (IllegalArgumentException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (IllegalAccessException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (InvocationTargetException e) {
			ItvLog.e(getType().name(), e.toString());
		}
		return pullMessage;
	}
	
	/**
	 * Constructs command to stop media content on the screen
	 * 
	 * @param userId 
	 * @return
	 */
	public String createStopCommand(Integer userId) {
		String stopMessage = null;
		try {
			Method stopMessageMethod = mMessageFactory.getDeclaredMethod("newStopCommand", Integer.class);
			stopMessage = (String) stopMessageMethod.invoke(null, userId);
		} catch (NoSuchMethodException e) {
			ItvLog.e(getType().name(), mMessageFactory.getSimpleName() + " seems lacking stop messaging");
		} catch (IllegalArgumentException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (IllegalAccessException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (InvocationTargetException e) {
			ItvLog.e(getType().name(), e.toString());
		}
		return stopMessage;
	}
	
	
	
	/**
	 * Constructs command to push a remote key directly to the screen
	 * 
	 * @param remote The remote key to send
	 * @param userId 
	 */
	public String createRemoteKeyCommand(ItvScreenRemoteKey remote, Integer userId) {
		String keyMessage = null;
		try {
			// A missing method is logged as "push messaging", although the method looked up is for
			// remote keys.
			Method keyMethod = mMessageFactory.getDeclaredMethod("newRemoteKeyMessage", ItvScreenRemoteKey.class, Integer.class);
			keyMessage = (String) keyMethod.invoke(null, remote, userId);
		} catch (NoSuchMethodException e) {
			ItvLog.e(getType().name(), mMessageFactory.getSimpleName() + " seems lacking push messaging");
		} catch (IllegalArgumentException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (IllegalAccessException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (InvocationTargetException e) {
			ItvLog.e(getType().name(), e.toString());
		}
		return keyMessage;
	}
	
	public String createNotificationMessage(Integer title, Integer text) {
		String notificationMessage = null;
		try {
			Method notificationMethod = mMessageFactory.getDeclaredMethod("newNotificationMessage", Integer.class, Integer.class);
			notificationMessage = (String) notificationMethod.invoke(null, title, text);
		} catch (NoSuchMethodException e) {
			ItvLog.e(getType().name(), mMessageFactory.getSimpleName() + " seems lacking notification messaging");
		} catch (IllegalArgumentException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (IllegalAccessException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (InvocationTargetException e) {
			ItvLog.e(getType().name(), e.toString());
		}
		return notificationMessage;
		
	}
	
	/**
	 * Constructs command to send a transcode request
	 */
	public String createTranscodeCommand(String mediaContent, ExternalSourceType sourceType, Integer userId) {
		String transcodeMessage = null;
		try {
			Method transcodeMethod = mMessageFactory.getDeclaredMethod("newTranscodeMessage", String.class, ExternalSourceType.class, Integer.class);
			transcodeMessage = (String) transcodeMethod.invoke(null, mediaContent, sourceType, userId);
		} catch (NoSuchMethodException e) {
			ItvLog.e(getType().name(), mMessageFactory.getSimpleName() + " seems lacking transcode messaging");
		} catch (IllegalArgumentException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (IllegalAccessException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (InvocationTargetException e) {
			ItvLog.e(getType().name(), e.toString());
		}
		return transcodeMessage;
	}
	
	/**
	 * 
	 * Constructs command to send a playable availabale message
	 */
	public String createContentAvailableMessage(String mediakUrl, Integer userId) {
		String contentAvailableMessage = null;
		try {
			Method notificationMethod = mMessageFactory.getDeclaredMethod("newContentAvailableCommand", String.class, Integer.class);
			contentAvailableMessage = (String) notificationMethod.invoke(null, mediakUrl, userId);
		} catch (NoSuchMethodException e) {
			ItvLog.e(getType().name(), mMessageFactory.getSimpleName() + " seems lacking content available messaging");
		} catch (IllegalArgumentException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (IllegalAccessException e) {
			ItvLog.e(getType().name(), e.toString());
		} catch (InvocationTargetException e) {
			ItvLog.e(getType().name(), e.toString());
		}
		return contentAvailableMessage;
		
	}
	
	/******************************************************************************************************************
	 * Misc methods
	 ******************************************************************************************************************/
	
	/**
	 * Tells whether this device supports Capability with given name
	 * 
	 * @param name The Capability name to match
	 * @return true if the device supports the Capability
	 */
	public boolean hasCapability(ItvScreenCapability name) {
		boolean hasCapability = false;
		for (Capability capability : getCapabilities()) {
			// Compares an object returned by name() with an enum constant through equals, so it
			// matches only if Capability.name() returns an ItvScreenCapability and not its String
			// form.
			if (capability.name().equals(name)) {
				hasCapability = true;
				break;
			}
		}
		return hasCapability;
	}
	
	/**
	 * Tells whether this device supports any Capability of the given names
	 * 
	 * @param names The array of Capability names to satisfy 
	 * @return true if the device supports anyone of the given capabilities
	 */
	public boolean hasAnyCapability(ItvScreenCapability... names) {
		boolean hasAny = false;
		// The break leaves only the inner loop, so every remaining capability is still scanned
		// after a match; the result stays the same.
		for (Capability capability : getCapabilities()) {
			for (ItvScreenCapability name : names) {
				if (capability.name().equals(name)) {
					hasAny = true;
					break;
				}
			}
		}
		return hasAny;
	}

	/**
	 * Tells whether this device supports all Capabilities with given names
	 * 
	 * @param names The array of Capability names to match
	 * @return true if the device supports all given capabilities
	 */
	public boolean hasEveryCapability(ItvScreenCapability... names) {
		// With no names given, the loop never runs and the result is true.
		Capability[] cs = getCapabilities();
		boolean notHas = false;
		for (ItvScreenCapability n : names) {
			notHas = true;
			for (Capability c : cs) {
				if (n.equals(c.name())) {
					notHas = false;
				}
			}
			if (notHas) {
				return false;
			}
		}
		return true;
	}
	
	public abstract Drawable getIconDrawable(Context ctx);
	public abstract Drawable getHighlightedIconDrawable(Context ctx);

	public abstract Drawable getPullIconDrawable(Context ctx);
	public abstract Drawable getPushIconDrawable(Context ctx);
	
	/******************************************************************************************************************
	 * Composition methods
	 ******************************************************************************************************************/
	
	public boolean supportsJSON() {
		return mDeviceId != null;
	}
	
	@Override
	public boolean equals(Object o) {
		// Devices are equal only if the identifier, the local/remote transport and the JSON/Pipe
		// mode all agree. hashCode uses only the identifier, which is consistent with this. Both
		// throw NullPointerException if neither a device id nor an address has been set.
		if (o instanceof ItvScreenDevice) {
			ItvScreenDevice sd = (ItvScreenDevice) o;
			if (getIdentifier().equals(sd.getIdentifier())
					&& isLocal() == sd.isLocal()
					&& supportsJSON() == sd.supportsJSON()
				) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return new StringBuilder(getType().name()).append(" : ").append(mName).append(" / ").append(mAddress).append(" / ").append(mDeviceId).toString();
	}
	
	@Override
	public int hashCode() {
		return getIdentifier().hashCode();
	}
	
	/**
	 * Determines if two devices can be considered the same if merged
	 * 
	 * @param sd
	 * @return true if there is matching found between the fields of the devices
	 */
	public boolean matches(ItvScreenDevice sd) {
		// An address match is checked before a device id match. Either one is enough, so a Pipe
		// entry and a JSON entry for the same screen count as the same device.
		if ((mAddress != null && sd.mAddress != null && mAddress.equals(sd.mAddress))) {
			ItvLog.d(getType().name(), "Matching address found");
			return true;
		} else if (mDeviceId != null && sd.mDeviceId != null && mDeviceId.equals(sd.mDeviceId)) {
			ItvLog.d(getType().name(), "Matching deviceId found");
			return true;
		}
		return false;
	}

	/**
	 * Determines if this object should be picked instead of another object
	 * 
	 * @param sd
	 * @return
	 */
	public boolean isPreferredOver(ItvScreenDevice sd) {
		// Among matching devices, a local one wins over a remote one, and a JSON one wins over a
		// Pipe one. If both are local, or both use the same mode, neither is preferred.
		return 	matches(sd)
				&& (
					(isLocal() && !sd.isLocal())
					|| (supportsJSON() && !sd.supportsJSON())
				)
		;
	}
	
	public boolean updateCapability(Capability capability) {
		return false;
	}
	
	public void addCapability(Capability capability) {
	}

}
