package app.push;

import com.google.firebase.messaging.h0_2;

/**
 * Holds one PushToken and is created through the nested Builder, whose token starts as null. The
 * default instance built at class load therefore has a null token. toBytes returns what h0_2.a
 * gives for this instance.
 */
public final class PushMessage
{

	private final PushToken token;
	private static final PushMessage DEFAULT_INSTANCE;

	PushMessage(PushToken token)
	{
		super();
		this.token = token;
	}

	static
	{
		DEFAULT_INSTANCE =new Builder().build();

	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public PushToken getToken()
	{
		return token;
	}


	public byte[] toBytes()
	{
		return h0_2.a(this);
	}

	public static final class Builder
	{
		private PushToken token =null;

		Builder()
		{
		}

		public PushMessage build()
		{
			return new PushMessage(token);
		}

		/**
		 * Returns the same builder, so calls can be chained before build.
		 */
		public Builder setToken(PushToken token)
		{
			this.token= token;
			return this;
		}

	}

}
