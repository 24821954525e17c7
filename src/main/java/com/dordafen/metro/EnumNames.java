/*
 * Small static helpers with no shared state: name lookups for two integer codes, an EventBus post,
 * an SDK version read and a binder read from a Parcel.
 */
package com.dordafen.metro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;

public final class EnumNames {
	public static final EnumNames INSTANCE = new EnumNames();

	/**
	 * Wraps the name in a new LabelHolder and posts it to the given bus.
	 */
	public static void attachListener(String name, org.greenrobot.eventbus.EventBus eventBus) { eventBus.post(new LabelHolder(name)); }

	/**
	 * The argument must be a Context or the cast throws; returns targetSdkVersion as text, or ""
	 * when there is no ApplicationInfo.
	 */
	public String c(Object obj) {
		Context context = (Context) obj;
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
	}

	/**
	 * Codes outside 1 to 5 return the string "null", not a null reference.
	 */
	public static String statusName(int status) {
		if (status == 1) return "ATTEMPT_MIGRATION";
		else if (status == 2) return "NOT_GENERATED";
		else if (status == 3) return "UNREGISTERED";
		else if (status == 4) return "REGISTERED";
		else if (status == 5) return "REGISTER_ERROR";
		else return "null";
	}

	public static String tokenTypeName(int tokenTypeName) {
		if (tokenTypeName == 1) return "BEGIN_ARRAY";
		else if (tokenTypeName == 2) return "END_ARRAY";
		else if (tokenTypeName == 3) return "BEGIN_OBJECT";
		else if (tokenTypeName == 4) return "END_OBJECT";
		else if (tokenTypeName == 5) return "NAME";
		else if (tokenTypeName == 6) return "STRING";
		else if (tokenTypeName == 7) return "NUMBER";
		else if (tokenTypeName == 8) return "BOOLEAN";
		else if (tokenTypeName == 9) return "NULL";
		else if (tokenTypeName == 10) return "END_DOCUMENT";
		else return "null";
	}

	/**
	 * Recycles the parcel after reading the binder, so the caller must not use it afterward.
	 */
	public static com.google.android.gms.dynamic.IObjectWrapper readBinder(Parcel in) { com.google.android.gms.dynamic.IObjectWrapper result = com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(in.readStrongBinder()); in.recycle(); return result; }
}
