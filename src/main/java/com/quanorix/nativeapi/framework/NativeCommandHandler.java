package com.quanorix.nativeapi.framework;

import unnamed.ItemReader;
import unnamed.ItemWriter;

/**
 * Hands numbered commands, written as items, to the native engine and reads its reply items.
 */
public final class NativeCommandHandler {

	/**
	 * Holds static calls only.
	 */
	private NativeCommandHandler() {
	}

	/** Registers a Java class that native code calls back; 0 when the engine took it. */
	public static int registerHandler(int handlerId, ItemWriter request, ItemReader reply) {
		// The reply reader is filled only when the engine answered; a refusal leaves it as it was.
		return toResult(registerNative(handlerId, request.toByteArray()), reply);
	}

	/** Runs a command in the engine; 0 when the engine knows the command. */
	public static int executeCommand(int commandId, ItemWriter request, ItemReader reply) {
		return toResult(executeNative(commandId, request.toByteArray()), reply);
	}

	/** A null reply means the engine refused the command. */
	private static int toResult(byte[] replyData, ItemReader reply) {
		if (replyData == null) {
			// 1 is the only failure code; the reply is left untouched.
			return 1;
		}
		reply.setData(replyData);
		return 0;
	}

	private static native byte[] registerNative(int handlerId, byte[] request);

	private static native byte[] executeNative(int commandId, byte[] request);
}
