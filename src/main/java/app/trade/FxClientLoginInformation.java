/*
 * Holds one client's login settings as final fields, filled only through a nested builder:
 * newBuilder starts an empty builder, its setters record values, and build passes them all to the
 * package-private constructor. toBuilder goes the other way, loading every field of an existing
 * instance into a fresh builder so a caller can change a few values and build a new instance while
 * the original stays as it was. The two Runnable callbacks are the only fields with a default:
 * when their setter is never called, build supplies a lambda that does nothing.
 */
package app.trade;

import app.protocol.ByteReader;
import app.protocol.ByteWriter;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Immutable set of login settings. The generated equals and hashCode cover every field,
 * callbacks included; the generated toString covers every field except the password.
 */
@ToString(exclude = "userPassword")
@EqualsAndHashCode
public final class FxClientLoginInformation
{
	/**
	 * Credential fields; isPasswordToken and isManual are plain flags stored as given, and neither
	 * this class nor its builder checks any field for null.
	 */
	private final String userId;
	private final String userName;
	private final String userPassword;
	private final boolean isPasswordToken;
	private final boolean isManual;
	
	private final String companyNameId;
	
	private final String selfIP;
	private final String machineIdentifier;
	private final String clientVersion;
	
	/**
	 * Hooks supplied by the caller and returned unchanged by their getters; this class never
	 * invokes textEncrypt, textDecrypt or setTodaySecret itself.
	 */
	private final ByteWriter textEncrypt;
	private final ByteReader textDecrypt;
	private final boolean waitForTodaySecret;
	private final Consumer<ByteBuf> setTodaySecret;
	/**
	 * Not null after build unless setOnConnected or setOnDisconnected was called with null,
	 * because build substitutes a no-op when the setter was not used.
	 */
	private final Runnable onConnected;
	private final Runnable onDisconnected;
	private final TerminalType terminalType;
	
	/**
	 * Package-private, so code outside app.trade has to go through the builder; arguments are
	 * stored as passed, with no validation or copying.
	 */
	FxClientLoginInformation(String userId,
	                         String userName,
	                         String userPassword,
	                         boolean isPasswordToken,
	                         boolean isManual,
	                         String companyNameId,
	                         String selfIP,
	                         String machineIdentifier,
	                         String clientVersion,
	                         ByteWriter textEncrypt,
	                         ByteReader textDecrypt,
	                         boolean waitForTodaySecret,
	                         Consumer<ByteBuf> setTodaySecret,
	                         Runnable onConnected,
	                         Runnable onDisconnected,
	                         TerminalType terminalType)
	{
		this.userId = userId;
		this.userName = userName;
		this.userPassword = userPassword;
		this.isPasswordToken = isPasswordToken;
		this.isManual = isManual;
		this.companyNameId = companyNameId;
		this.selfIP = selfIP;
		this.machineIdentifier = machineIdentifier;
		this.clientVersion = clientVersion;
		this.textEncrypt = textEncrypt;
		this.textDecrypt = textDecrypt;
		this.waitForTodaySecret = waitForTodaySecret;
		this.setTodaySecret = setTodaySecret;
		this.onConnected = onConnected;
		this.onDisconnected = onDisconnected;
		this.terminalType = terminalType;
	}
	
	/**
	 * Starts a builder with every String and callback null, every boolean false and both callback
	 * flags unset.
	 */
	public static FxClientLoginInformationBuilder newBuilder()
	{
		return new FxClientLoginInformationBuilder();
	}
	
	public String getCompanyNameId()
	{
		return companyNameId;
	}
	
	public String getMachineIdentifier()
	{
		return machineIdentifier;
	}
	
	public String getClientVersion()
	{
		return clientVersion;
	}
	
	public Runnable getOnConnected()
	{
		return onConnected;
	}
	
	public Runnable getOnDisconnected()
	{
		return onDisconnected;
	}
	
	public String getSelfIP()
	{
		return selfIP;
	}
	
	public Consumer<ByteBuf> getSetTodaySecret()
	{
		return setTodaySecret;
	}
	
	public TerminalType getTerminalType()
	{
		return terminalType;
	}
	
	public ByteReader getTextDecrypt()
	{
		return textDecrypt;
	}
	
	public ByteWriter getTextEncrypt()
	{
		return textEncrypt;
	}
	
	public String getUserId()
	{
		return userId;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public String getUserPassword()
	{
		return userPassword;
	}
	
	public boolean isManual()
	{
		return isManual;
	}
	
	public boolean isPasswordToken()
	{
		return isPasswordToken;
	}
	
	public boolean isWaitForTodaySecret()
	{
		return waitForTodaySecret;
	}
	
	/**
	 * Copies all sixteen fields through the public setters. Because those setters mark the
	 * callbacks as set, the new instance keeps the exact Runnable objects of this one, even when
	 * they were defaults, instead of receiving new defaults.
	 */
	public FxClientLoginInformationBuilder toBuilder()
	{
		return new FxClientLoginInformationBuilder().setUserId(this.userId).setUserName(this.userName).setUserPassword(this.userPassword).setPasswordToken(this.isPasswordToken).setManual(this.isManual).setCompanyNameId(this.companyNameId).setSelfIP(this.selfIP).setMachineIdentifier(this.machineIdentifier).setClientVersion(this.clientVersion).setTextEncrypt(this.textEncrypt).setTextDecrypt(this.textDecrypt).setWaitForTodaySecret(this.waitForTodaySecret).setSetTodaySecret(this.setTodaySecret).setOnConnected(this.onConnected).setOnDisconnected(this.onDisconnected).setTerminalType(this.terminalType);
	}
	
	/**
	 * Default used by build when setOnConnected was never called; the lambda returns at once.
	 */
	private static Runnable $default$onConnected()
	{
		return () -> {

		};
	}
	
	/**
	 * Same as the connected default, for setOnDisconnected.
	 */
	private static Runnable $default$onDisconnected()
	{
		return () -> {

		};
	}
	
	/**
	 * Mutable accumulator; each setter overwrites the previous value and returns this for
	 * chaining.
	 */
	public static class FxClientLoginInformationBuilder
	{
		private String userId;
		private String userName;
		private String userPassword;
		private boolean isPasswordToken;
		private boolean isManual;
		private String companyNameId;
		private String selfIP;
		private String machineIdentifier;
		private String clientVersion;
		private ByteWriter textEncrypt;
		private ByteReader textDecrypt;
		private boolean waitForTodaySecret;
		private Consumer<ByteBuf> setTodaySecret;
		/**
		 * The $set flags record whether the setter ran, so an explicit null is kept as null while
		 * an untouched callback gets the no-op default; a null check alone could not tell these
		 * cases apart.
		 */
		private boolean onConnected$set;
		private Runnable onConnected$value;
		private boolean onDisconnected$set;
		private Runnable onDisconnected$value;
		private TerminalType terminalType;
		
		FxClientLoginInformationBuilder()
		{
		}
		
		/**
		 * Reads the current state without resetting it, so build can be called again and later
		 * setter calls do not affect instances already built.
		 */
		public FxClientLoginInformation build()
		{
			// Unset callbacks fall back to no-op defaults
			Runnable onConnected = !this.onConnected$set ? FxClientLoginInformation.$default$onConnected() : this.onConnected$value;
			Runnable onDisconnected = !this.onDisconnected$set ? FxClientLoginInformation.$default$onDisconnected() : this.onDisconnected$value;
			return new FxClientLoginInformation(this.userId, this.userName, this.userPassword, this.isPasswordToken, this.isManual, this.companyNameId, this.selfIP, this.machineIdentifier, this.clientVersion, this.textEncrypt, this.textDecrypt, this.waitForTodaySecret, this.setTodaySecret, onConnected, onDisconnected, this.terminalType);
		}
		
		public FxClientLoginInformationBuilder setCompanyNameId(String companyNameId)
		{
			this.companyNameId = companyNameId;
			return this;
		}
		
		public FxClientLoginInformationBuilder setMachineIdentifier(String machineIdentifier)
		{
			this.machineIdentifier = machineIdentifier;
			return this;
		}
		
		public FxClientLoginInformationBuilder setClientVersion(String clientVersion)
		{
			this.clientVersion = clientVersion;
			return this;
		}
		
		/**
		 * Sets the flag as well as the value; for example setOnConnected(null) followed by build
		 * gives a null getOnConnected, not the no-op.
		 */
		public FxClientLoginInformationBuilder setOnConnected(Runnable onConnected)
		{
			this.onConnected$value = onConnected;
			this.onConnected$set = true;
			return this;
		}
		
		public FxClientLoginInformationBuilder setOnDisconnected(Runnable onDisconnected)
		{
			this.onDisconnected$value = onDisconnected;
			this.onDisconnected$set = true;
			return this;
		}
		
		public FxClientLoginInformationBuilder setSelfIP(String selfIP)
		{
			this.selfIP = selfIP;
			return this;
		}
		
		public FxClientLoginInformationBuilder setSetTodaySecret(Consumer<ByteBuf> setTodaySecret)
		{
			this.setTodaySecret = setTodaySecret;
			return this;
		}
		
		public FxClientLoginInformationBuilder setTerminalType(TerminalType terminalType)
		{
			this.terminalType = terminalType;
			return this;
		}
		
		public FxClientLoginInformationBuilder setTextDecrypt(ByteReader textDecrypt)
		{
			this.textDecrypt = textDecrypt;
			return this;
		}
		
		public FxClientLoginInformationBuilder setTextEncrypt(ByteWriter textEncrypt)
		{
			this.textEncrypt = textEncrypt;
			return this;
		}
		
		public FxClientLoginInformationBuilder setUserId(String userId)
		{
			this.userId = userId;
			return this;
		}
		
		public FxClientLoginInformationBuilder setUserName(String userName)
		{
			this.userName = userName;
			return this;
		}
		
		public FxClientLoginInformationBuilder setUserPassword(String userPassword)
		{
			this.userPassword = userPassword;
			return this;
		}
		
		public FxClientLoginInformationBuilder setManual(boolean isManual)
		{
			this.isManual = isManual;
			return this;
		}
		
		public FxClientLoginInformationBuilder setPasswordToken(boolean isPasswordToken)
		{
			this.isPasswordToken = isPasswordToken;
			return this;
		}
		
		public FxClientLoginInformationBuilder setWaitForTodaySecret(boolean waitForTodaySecret)
		{
			this.waitForTodaySecret = waitForTodaySecret;
			return this;
		}
		
		@Override
		public String toString()
		{
			// Prints four asterisks for a non-null password and null otherwise, so the output
			// shows whether a password was set without showing it.
			return "FxClientLoginInformation.FxClientLoginInformationBuilder(userId=" + this.userId + ", userName=" + this.userName + ", userPassword=" + (this.userPassword == null ? null : "****") + ", isPasswordToken=" + this.isPasswordToken + ", isManual=" + this.isManual + ", companyNameId=" + this.companyNameId + ", selfIP=" + this.selfIP + ", machineIdentifier=" + this.machineIdentifier + ", clientVersion=" + this.clientVersion + ", textEncrypt=" + this.textEncrypt + ", textDecrypt=" + this.textDecrypt + ", waitForTodaySecret=" + this.waitForTodaySecret + ", setTodaySecret=" + this.setTodaySecret + ", onConnected$value=" + this.onConnected$value + ", onDisconnected$value=" + this.onDisconnected$value + ", terminalType=" + this.terminalType + ")";
		}
	}
}
